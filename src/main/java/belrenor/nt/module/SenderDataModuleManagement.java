/*
 * Sends the app's outgoing data to the box as the Model_SenderData module. Once setNetManagement
 * has linked a NetManagement, sendData hands each byte array to it over TCP at normal priority.
 * The module also sits among the net callbacks, but its receive and connection callbacks do
 * nothing.
 */
package belrenor.nt.module;

import java.nio.ByteBuffer;

import belrenor.nt.NetworkService;

/**
 * Binary data of the sender to the box on Model_SenderData: "H264" followed by an encoded frame
 * from the screen capture, or "STOP" when capture ends. The box sends nothing back on this model.
 */
public class SenderDataModuleManagement extends ModuleHelper.Moudle implements ModuleHelper.INetCallback
{
    private NetworkService mRefService;

    public SenderDataModuleManagement(NetworkService service)
    {
        mRefService = service;
    }

    /**
     * Public, so the connect code in ux can register this module; also registers it as a net
     * callback.
     */
    @Override
    public synchronized void setNetManagement(ModuleHelper.NetManagement m)
    {
        super.setNetManagement(m);
        m.addNetCallback(this);
    }

    /**
     * Called from the UI thread and from the encoder thread. Dropped while no NetManagement is
     * set.
     */
    public synchronized void sendData(byte[] data)
    {
        if (m_INetManagement == null)
        {
            return;
        }

        // The whole array goes out as data.length bytes. Because sendData and setNetManagement are
        // synchronized, the NetManagement cannot be swapped while a send is being handed over.
        m_INetManagement.send(modelId(), data, data.length,
                              ModuleHelper.NetSendModel_Tcp, ModuleHelper.SendLevel_Normal, null);
    }

    // ---------------------------------------------MODULE CONTROL---------------------------------------------
    @Override
    public void onReceive(ByteBuffer buffer, String senderToken)
    {
    }

    @Override
    public int modelId()
    {
        return ModuleHelper.Model_SenderData;
    }

    @Override
    public void onNetStartSucceed()
    {
    }

    @Override
    public void onNetStartFailed()
    {
    }

    @Override
    public void onNetDisconnect()
    {
    }
}
