/*
 * Shared constants and plumbing for the network modules: numeric module ids, transport and
 * priority codes, the callback interface each module implements, and NetManagement, which keeps
 * the registered callbacks and finds one by module id. A module extends Moudle to receive a
 * NetManagement, registers itself as a callback, and then sends through it tagged with its own
 * modelId.
 */
package belrenor.nt.module;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class ModuleHelper {

    //all model id
    public  static int Model_Net = 1;//netbase
    /**
     * Module ids are grouped by their high bits: (1 << 16) + 1 is 65537, and the sender ids start
     * at (1 << 17) + 1, which is 131073.
     */
    public  static int Model_Login = (1 << 16) + 1;//login model
    public  static int Model_Show = (1 << 16) + 2;
    public  static int Model_Remote = (1 << 16) + 4;//远程控制
    public  static int Model_Option = (1 << 16) + 5;

    public  static int Model_SenderLogin = (1 << 17) + 1;//sender服务编号
    public  static int Model_SenderData = (1 << 17) + 2;//sender服务编号

    /**
     * As an int this literal is negative, -268435455.
     */
    public  static int Model_OCNet = 0xF0000001;
	public  static int Model_JavaNet = 0xF0000002;

    public  static int Model_None = -1;

    //net send model
    public  static int NetSendModel_Tcp = 0;//tcp传输
    public  static int NetSendModel_Udp = 1;//udp传输

    //send data level
    public  static int SendLevel_Low = 0;
    public  static int SendLevel_Normal = 1;
    public  static int SendLevel_High = 2;

    /**
     * Implemented by every module; the id returned by modelId is how NetManagement matches a
     * module to its handler.
     */
    public interface INetCallback {

        /**
         * 接收到数据
         *
         * @param pData    数据
         * @param s_Sender 发送tokken
         */
        void onReceive(ByteBuffer pData, String s_Sender);

        /**
         * 模块id
         */
        int modelId();

        /**
         * 网络启动失败回调
         */
        void onNetStartFailed();

        /**
         * 网络启动成功回调
         */
        void onNetStartSucceed();

        /**
         * 网络断开连接的回调
         */
        void onNetDisconnect();

    }

    public static abstract class NetManagement {
        private ArrayList<INetCallback> m_arrNetCallback = new ArrayList<INetCallback>();

        public void addNetCallback(INetCallback pCallbak) {
            // There is no duplicate check, so the same callback or the same id can be added twice.
            m_arrNetCallback.add(pCallbak);
        }

        public INetCallback getNetCallback(int nModelId) {

            // Linear search in registration order, so with duplicate ids the first registered
            // callback wins; null comes back when none matches.
            for (INetCallback pCallback : m_arrNetCallback) {
                if (pCallback.modelId() == nModelId) {
                    return pCallback;
                }
            }

            return null;
        }

        public ArrayList<INetCallback> getAllNetCallback() {
            // Returns the live list, so changes made by the caller alter the registry.
            return m_arrNetCallback;
        }

        /**
         * 发送数据
         *
         * @param nModelId  模块编号
         * @param strData   数据
         * @param nSendType 发送方式
         * @param nSendData 发送级别
         */
        public boolean send(int nModelId, String strData, int nSendType, int nSendData, String[] arrTokken) {
            // The base send methods do nothing and report false; a concrete subclass supplies the
            // transport.
            return false;
        }

        public boolean send(int nModelId, byte[] pData, int nDataSize, int nSendType, int nSendData, String[] arrTokken) {
            return false;
        }

        public boolean sendExceptTokens(int nModelId, String strData, int nSendType, int nSendData, String[] arrTokken) {
            return false;
        }

        public boolean sendExceptTokens(int nModelId, byte[] pData, int nDataSize, int nSendType, int nSendData, String[] arrTokken) {
            return false;
        }

    }

    public static abstract class Moudle {
        protected NetManagement m_INetManagement = null;

        void setNetManagement(NetManagement pNetManagement) {
            // Package-private, so only code in this package or an overriding subclass sets the
            // manager; calling send through it before then throws NullPointerException.
            m_INetManagement = pNetManagement;
        }

    }

}
