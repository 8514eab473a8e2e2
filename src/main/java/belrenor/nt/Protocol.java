/*
 * Defines the little-endian binary records exchanged for remote mouse and swipe input, screen
 * frame settings and whiteboard annotation traffic; each record type has a read and a write that
 * walk the same fields in the same order, plus a size helper. Annotation data nests: ANNO_PACKET
 * carries either an ELCSB_PACKET, whose 48-byte header may be followed by one ELCSB_GRAPHIC_PACKET
 * holding one stroke sub-record, or an ANNO_CMD_PACKET holding one command body. At each level an
 * int tag is read first and used as an enum ordinal to pick the body, so enum order is part of the
 * wire format. Calls consume or produce bytes from the buffer's current position, and counted
 * arrays are checked with requireRemaining before they are allocated.
 */
package belrenor.nt;

import android.graphics.PointF;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import belrenor.libj.ByteBufferHelper;
import belrenor.libj.Conv;
import belrenor.ux.annotation.WBShareCommon;

public final class Protocol {
    /**
     * InputPacket.read stores mdwPacketFlag exactly as received and never compares it with this
     * value, so any check against it belongs to the caller.
     */
    public static final int INPUT_PACKET_FLAG = 0x2321347C;
    /**
     * Values for InputPacket.mdwInputFlag; both MOUSE_MESSAGE and SWIPE_MESSAGE make InputPacket
     * read and write a 28-byte MouseMessage body.
     */
    public static final int MOUSE_MESSAGE	= 1;
    public static final int SWIPE_MESSAGE	= 2;
    /**
     * InputPacket has no case for this value, so a keyboard input packet is read and written as
     * the 12-byte header alone.
     */
    public static final int KEYBD_MESSAGE	= 0x10;
    /**
     * Single-bit flags, so up, down and move (0x1, 0x2, 0x4) and the button bits (0x10, 0x20) can
     * be combined with bitwise OR in one message word.
     */
    public static final int MOUSE_UP		= 0x1;
    public static final int MOUSE_DOWN		= 0x2;
    public static final int MOUSE_MOVE		= 0x4;
    public static final int MOUSE_LEFTBUTTON = 0x10;
    public static final int MOUSE_RIGHTBUTTON = 0x20;
    /**
     * Equals MOUSE_UP | MOUSE_DOWN: 0x1 | 0x2 = 0x3, so a click is the up and down bits set
     * together.
     */
    public static final int MOUSE_CLICK		= 0x03;//LUpDwn
    public static final int MOUSE_LONGPRESS	= 0x100;
    public static final int MOUSE_SCROLL	= 0x200;
    /**
     * Each direction is a distinct bit (1, 2, 4, 8), so directions can be tested with a bitwise
     * AND.
     */
    public static final int GESTURE_SWIPE_RIGHT = 0x1;
    public static final int GESTURE_SWIPE_LEFT = 0x2;
    public static final int GESTURE_SWIPE_UP = 0x4;
    public static final int GESTURE_SWIPE_DOWN = 0x8;

    /**
     * Guards a length-prefixed array before allocation: throws BufferUnderflowException when count
     * units of unitSize bytes cannot fit in what remains, so a bad count fails before a large
     * array is created.
     */
    private static void requireRemaining(ByteBuffer buffer, int count, int unitSize) {
        // Dividing remaining by unitSize avoids the int overflow that count * unitSize could
        // cause; with 20 bytes left and unitSize 8, 20 / 8 = 2, so count 3 throws while count 2
        // passes. A count of zero or below never throws here.
        if (count > 0 && count > buffer.remaining() / unitSize) {
            throw new BufferUnderflowException();
        }
    }

    /*************************************屏幕截图传输**********************************************/
    public static final int SCREEN_SHOW_REQUEST_FULLFRAME = 0;
    public static final int SCREEN_SHOW_DATA_H264 = 1;
    public static final int SCREEN_CONTROL = 2;
    public static final int SCREEN_SHOWFRAME_SET = 3;
    public static final int SCREEN_SHOWFRAME_GET = 4;
    public static final int SCREEN_SHOW_START = 5;
    public static final int SCREEN_SHOW_STOP = 6;

    //窗口  可屏幕控制
    public static class tagSurfaceItem
    {
        public int Id;
        public String Name;
    }
  //分屏区域描述
    public static class tagPiPItem implements Cloneable
    {
        public int Id;
        public int Left;
        public int Top;
        public int Right;
        public int Bottom;
        public int FullScreen;
        public tagPiPItem()
        {

        }
        /**
         * Gives a one-line dump, for example Id 1 spanning 0,0 to 100,50 prints as "tagPiPItem
         * [Id=1 L=0 T=0 R=100 B=50 Full=0]".
         */
        @Override
        public String toString() {
            return "tagPiPItem [Id=" + Id + " L=" + Left + " T=" + Top + " R=" + Right + " B=" + Bottom + " Full=" + FullScreen+"]";
        }
    }
  //请求命令
    public static class tagRequestType
    {
        public String MethodName;
    }

    /**
     * Six little-endian ints in fixed order, data type, the two corner coordinates and scale, for
     * 24 bytes in all.
     */
    public static final class ShowFrame {
        public int mnDataType;
        public int mnX0;
        public int mnY0;
        public int mnX1;
        public int mnY1;
        public int mnScale;

        public void read(ByteBuffer buffer) {
            // Setting the order changes the caller's buffer, and it stays little-endian after this
            // call returns; every read and write in this file does the same.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mnDataType = buffer.getInt();
            mnX0 = buffer.getInt();
            mnY0 = buffer.getInt();
            mnX1 = buffer.getInt();
            mnY1 = buffer.getInt();
            mnScale = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mnDataType);
            buffer.putInt(mnX0);
            buffer.putInt(mnY0);
            buffer.putInt(mnX1);
            buffer.putInt(mnY1);
            buffer.putInt(mnScale);
        }

        /**
         * Six 4-byte ints, 6 * 4 = 24, matching what read consumes and write produces.
         */
        public static int size() {
            return 6 * 4;
        }
    }

    /**
     * Mutable integer coordinate pair used inside the wire records; the no-argument constructor
     * gives (0, 0).
     */
    public static final class POINT {
        public int x;
        public int y;

        public POINT() {
            x = 0;
            y = 0;
        }

        public POINT(int nx, int ny) {
            this.x = nx;
            this.y = ny;
        }
    }

    /**
     * Input event record: a 12-byte header of data type, packet flag and input flag, followed by a
     * MouseMessage body only when the input flag is MOUSE_MESSAGE or SWIPE_MESSAGE.
     */
    public static final class InputPacket {
        public int mdwInputFlag;
        public int mdwPacketFlag;
        // 缺省认定持有包就是鼠标包
        public MouseMessage mMouseMessage = null;
        public int mnDataType;

        public InputPacket() {

        }

        /**
         * Header ints are read in the order data type, packet flag, input flag; the input flag,
         * the third int, then decides whether a body follows.
         */
        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mnDataType = buffer.getInt();
            mdwPacketFlag = buffer.getInt();
            mdwInputFlag = buffer.getInt();
            // Mouse and swipe input share the MouseMessage layout, so both cases build a fresh
            // MouseMessage and read 28 more bytes.
            switch (mdwInputFlag) {
                case MOUSE_MESSAGE:
                    mMouseMessage = new MouseMessage();
                    mMouseMessage.read(buffer);
                    break;

                case SWIPE_MESSAGE:
                    mMouseMessage = new MouseMessage();
                    mMouseMessage.read(buffer);
                    break;

                // Any other flag, including KEYBD_MESSAGE, leaves mMouseMessage unchanged and
                // consumes nothing past the header.
                default:
                    break;
            }
        }

        /**
         * Writes the same three header ints in the same order read expects, so a record written
         * here reads back identically.
         */
        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(mnDataType);
            buffer.putInt(mdwPacketFlag);
            buffer.putInt(mdwInputFlag);
            switch (mdwInputFlag) {
                case MOUSE_MESSAGE:
                    // With no message attached only the header is written, which matches size()
                    // returning 12 in that case.
                    if (mMouseMessage != null)
                        mMouseMessage.write(buffer);
                    break;

                case SWIPE_MESSAGE:
                    if (mMouseMessage != null)
                        mMouseMessage.write(buffer);
                    break;

                default:
                    break;
            }
        }

        /**
         * Starts at the 12-byte header and adds 28 for an attached mouse or swipe message, so a
         * mouse packet with a message is 12 + 28 = 40 bytes.
         */
        public int size() {
            int nSize = 12;
            switch (mdwInputFlag) {
                case MOUSE_MESSAGE:
                    if (mMouseMessage != null)
                        nSize += MouseMessage.size();
                    break;

                case SWIPE_MESSAGE:
                    if (mMouseMessage != null)
                        nSize += MouseMessage.size();
                    break;

                default:
                    break;
            }
            return nSize;
        }
    }

    /**
     * Seven ints in fixed order, message flags, x, y, mouse data, hand habit, touch count and tap
     * count, for 28 bytes.
     */
    public static final class MouseMessage {
        public int mdwMessage;
        public int mnX;
        public int mnY;
        public int mdwMouseData;
        public int mdwHandHabits;
        public int mnNumberOfTouches;
        public int mnNumberOfTaps;

        public MouseMessage() {

        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mdwMessage = buffer.getInt();
            mnX = buffer.getInt();
            mnY = buffer.getInt();
            mdwMouseData = buffer.getInt();
            mdwHandHabits = buffer.getInt();
            mnNumberOfTouches = buffer.getInt();
            mnNumberOfTaps = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mdwMessage);
            buffer.putInt(mnX);
            buffer.putInt(mnY);
            buffer.putInt(mdwMouseData);
            buffer.putInt(mdwHandHabits);
            buffer.putInt(mnNumberOfTouches);
            buffer.putInt(mnNumberOfTaps);
        }

        /**
         * 7 * 4 = 28 bytes, the body length counted by InputPacket.size.
         */
        public static int size(){
            return 7 * 4;
        }
    }

    /**
     * Stroke record with a 4-byte type tag followed by at most one sub-record; the tag, read as a
     * WBShareCommon.Data_Type ordinal, decides which field is filled.
     */
    public static final class ELCSB_GRAPHIC_PACKET {
        public ELCSB_GRAPHIC_PACKET() {

        }

        public int mdwType;
        public ELCSB_BEGIN_PACKET mbeginPacket = null;
        public ELCSB_MIDDLE_PACKET mMiddlePacket = null;
        public ELCSB_HWB_MIDDLE_PACKET mHWBMiddlePacket = null;
        public ELCSB_COMPRESS_MIDDLE_PACKET mcomMiddlePacket = null;
        public ELCSB_SETCLR_PACKET msetclrPacket = null;
        public ELCSB_SETWIDTH_PACKET msetWidthPacket = null;
        public ELCSB_FINISH_PACKET mfinishPacket = null;
        public ELCSB_SETBKPIC_PACKET mSetBkPicPacket = null;

        /**
         * Only the field matching the tag is replaced; on a reused instance, sub-records from
         * earlier reads stay in their fields.
         */
        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mdwType = buffer.getInt();

            // The raw int indexes Data_Type.values(), so a tag outside the enum's range throws
            // ArrayIndexOutOfBoundsException before any body is read.
            switch (WBShareCommon.Data_Type.values()[mdwType]) {
                case DATA_BEGIN:
                    mbeginPacket = new ELCSB_BEGIN_PACKET();
                    mbeginPacket.read(buffer);
                    break;
                case DATA_MIDDLE:
                    mMiddlePacket = new ELCSB_MIDDLE_PACKET();
                    mMiddlePacket.read(buffer);
                    break;
                case DATA_COMPRESS_MIDDLE:
                    mcomMiddlePacket = new ELCSB_COMPRESS_MIDDLE_PACKET();
                    mcomMiddlePacket.read(buffer);
                    break;
                case DATA_SETCLR:
                    msetclrPacket = new ELCSB_SETCLR_PACKET();
                    msetclrPacket.read(buffer);
                    break;
                case DATA_SETWIDTH:
                    msetWidthPacket = new ELCSB_SETWIDTH_PACKET();
                    msetWidthPacket.read(buffer);
                    break;
                case DATA_FINISH:
                    mfinishPacket = new ELCSB_FINISH_PACKET();
                    mfinishPacket.read(buffer);
                    break;

                case DATA_HWB_MIDDLE:
                    mHWBMiddlePacket = new ELCSB_HWB_MIDDLE_PACKET();
                    mHWBMiddlePacket.read(buffer);
                    break;
                case DATA_SETBKPIC:
                    mSetBkPicPacket = new ELCSB_SETBKPIC_PACKET();
                    mSetBkPicPacket.read(buffer);
                    break;
                default:
                    break;
            }
        }

        /**
         * Unlike read, write has no null checks: the sub-record matching mdwType must be set or
         * the call throws NullPointerException after the tag is written.
         */
        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mdwType);
            switch (WBShareCommon.Data_Type.values()[mdwType]) {
                case DATA_BEGIN:
                    mbeginPacket.write(buffer);
                    break;
                case DATA_MIDDLE:
                    mMiddlePacket.write(buffer);
                    break;
                case DATA_COMPRESS_MIDDLE:
                    mcomMiddlePacket.write(buffer);
                    break;
                case DATA_SETCLR:
                    msetclrPacket.write(buffer);
                    break;
                case DATA_SETWIDTH:
                    msetWidthPacket.write(buffer);
                    break;
                case DATA_FINISH:
                    mfinishPacket.write(buffer);
                    break;

                case DATA_HWB_MIDDLE:
                    mHWBMiddlePacket.write(buffer);
                    break;
                case DATA_SETBKPIC:
                    mSetBkPicPacket.write(buffer);
                    break;
                default:
                    break;
            }
        }

        /**
         * Counts only the 4-byte type tag; the sub-record's own size must be added by the caller.
         */
        public static int size() {
            return 4;
        }
    };

    /**
     * Start of a stroke: nine ints (graph type, mouse state, width, colour, canvas scale, point x
     * and y, two HWB dimensions), 36 bytes.
     */
    public static final class ELCSB_BEGIN_PACKET {
        public int mnGraphType;
        public int mnMouseState;
        public int mnWidth;
        public int mncolor;
        public int nCanvasScale;
        public POINT mPoint = new POINT();
        public int mnHWBWidth;
        public int mnHWBHeight;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mnGraphType = buffer.getInt();
            mnMouseState = buffer.getInt();
            mnWidth = buffer.getInt();
            mncolor = buffer.getInt();
            nCanvasScale = buffer.getInt();
            // The start point sits between the canvas scale and the HWB dimensions on the wire,
            // not at the end where the field is declared.
            mPoint.x = buffer.getInt();
            mPoint.y = buffer.getInt();
            mnHWBWidth = buffer.getInt();
            mnHWBHeight = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mnGraphType);
            buffer.putInt(mnMouseState);
            buffer.putInt(mnWidth);
            buffer.putInt(mncolor);
            buffer.putInt(nCanvasScale);
            buffer.putInt(mPoint.x);
            buffer.putInt(mPoint.y);
            buffer.putInt(mnHWBWidth);
            buffer.putInt(mnHWBHeight);
        }

        public static int size() {
            return 9 * 4;
        }
    };

    /**
     * One intermediate stroke point with its mouse state, 12 bytes.
     */
    public static final class ELCSB_MIDDLE_PACKET {
        public int mnMouseState;
        public POINT mpoint = new POINT();

        /**
         * Wire order is x, y, then mouse state, the reverse of the field declaration order, so
         * changes must follow the read and write bodies and not the field list.
         */
        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mpoint.x = buffer.getInt();
            mpoint.y = buffer.getInt();
            mnMouseState = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mpoint.x);
            buffer.putInt(mpoint.y);
            buffer.putInt(mnMouseState);
        }

        public static int size() {
            return 12;
        }
    };

    public enum ELCSB_GRAPHIC_HWB_TYPE {
        ELCSB_GRAPHIC_HWB_NONE, ELCSB_GRAPHIC_HWB_DRAW, ELCSB_GRAPHIC_HWB_REDO, ELCSB_GRAPHIC_HWB_UNDO, ELCSB_GRAPHIC_HWB_OFFSET, ELCSB_GRAPHIC_HWB_NEXTLINE, ELCSB_GRAPHIC_HWB_DONE
    };

    /**
     * Intermediate point for the HWB path: a type int leads, then x, y and mouse state, 16 bytes.
     */
    public static final class ELCSB_HWB_MIDDLE_PACKET {
        public int mnType;
        public POINT mpoint = new POINT();
        public int mnMouseState;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mnType = buffer.getInt();
            mpoint.x = buffer.getInt();
            mpoint.y = buffer.getInt();
            mnMouseState = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mnType);
            buffer.putInt(mpoint.x);
            buffer.putInt(mpoint.y);
            buffer.putInt(mnMouseState);
        }

        public static int size() {
            return 16;
        }
    }

    /**
     * Batched stroke points: one mouse-state int followed by exactly 100 x/y pairs, whatever the
     * stroke needs, so the record is always 804 bytes.
     */
    public static final class ELCSB_COMPRESS_MIDDLE_PACKET {
        public int mnMouseState = 0;// 弹起、按下等消息
        // 固定100个压缩点
        public POINT[] mPtComp = new POINT[100];

        /**
         * All 100 POINT slots are created up front so read can assign into them in place and write
         * never meets a null slot.
         */
        public ELCSB_COMPRESS_MIDDLE_PACKET() {
            for (short i = 0; i < 100; i++) {
                mPtComp[i] = new POINT();
            }
        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mnMouseState = buffer.getInt();
            // Always reads all 100 pairs; there is no count field, so unused slots still travel on
            // the wire.
            for (short i = 0; i < 100; i++) {
                mPtComp[i].x = buffer.getInt();
                mPtComp[i].y = buffer.getInt();
            }
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mnMouseState);
            for (short i = 0; i < 100; i++) {
                buffer.putInt(mPtComp[i].x);
                buffer.putInt(mPtComp[i].y);
            }
        }

        /**
         * 100 points × 2 ints × 4 bytes = 800, plus the 4-byte mouse state gives 804.
         */
        public static int size() {
            return 200 * 4 + 4;
        }
    };

    /**
     * Colour change carrying a single int, 4 bytes.
     */
    public static final class ELCSB_SETCLR_PACKET {
        public int mcolor;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mcolor = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mcolor);
        }

        public static int size() {
            return 4;
        }
    };

    /**
     * Line-width change carrying a single int, 4 bytes.
     */
    public static final class ELCSB_SETWIDTH_PACKET {
        public int mnWidth;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mnWidth = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mnWidth);
        }

        public static int size() {
            return 4;
        }
    };

    //自擦除命令包
    public static final class ELCSB_FINISH_PACKET {
        /**
         * Sent as a 4-byte int rather than a single byte; reused in ANNO_CMD_PACKET as the
         * ANNOCMD_AUTOCLEAR body.
         */
        public boolean mbAutoClean = false;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Any non-zero int counts as true; write sends only 1 or 0.
            mbAutoClean = buffer.getInt() != 0;
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mbAutoClean ? 1 : 0);
        }

        public static int size() {
            return 4;
        }
    };

    /**
     * Background picture: mode, uncompressed size and compressed size ints, then mnCompressSize
     * bytes of picture data.
     */
    public static final class ELCSB_SETBKPIC_PACKET {
        public int mnBkMode;
        public int mnUnCompressSize;// 解压大小
        public int mnCompressSize;// 压缩大小
        public byte[] mData;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mnBkMode = buffer.getInt();
            mnUnCompressSize = buffer.getInt();
            mnCompressSize = buffer.getInt();
            // Checks only the compressed byte count against what remains, since that is all read
            // consumes; the uncompressed size is taken on trust for the allocation.
            requireRemaining(buffer, mnCompressSize, 1);
            // mData always ends up mnUnCompressSize long, so the data is expanded to that length
            // on read whether or not it was compressed.
            mData = new byte[mnUnCompressSize];
            // Equal sizes mean the bytes are stored raw: with both at 4000, the 4000 bytes go
            // straight into mData.
            if (mnCompressSize == mnUnCompressSize) {
                // 不压缩
                buffer.get(mData, 0, mnCompressSize);
            } else {
                // 需要解压
                byte[] comBkData = new byte[mnCompressSize];
                buffer.get(comBkData, 0, mnCompressSize);
                // When sizes differ, the compressed bytes are copied out first and handed to
                // AnnotationJNIBinder.JNIJTCUncompress with mData as the destination.
                AnnotationJNIBinder.JNIJTCUncompress(comBkData, mData);
            }
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mnBkMode);
            buffer.putInt(mnUnCompressSize);
            buffer.putInt(mnCompressSize);
            // Writes mnCompressSize bytes taken from mData, so mData must already hold the
            // compressed form at least that long.
            buffer.put(mData, 0, mnCompressSize);
        }

        public static int size() {
            return 16;
        }
    };

    /**
     * Annotation data header of twelve 4-byte fields (magic, canvas, address, packet size, graph
     * id, packet number and order, graph count, finish flag, finish number, compressed and spare
     * flags), optionally followed by one graphic record.
     */
    public static final class ELCSB_PACKET {
        public int mdwMagic;// 神奇标识
        public int mdwCanvasId;// 所属画布ID
        public int mdwIpAddress;// ip地址
        public int mnPacketSize;// 所有数据的大小
        public int mnGraphID;// 图形id
        public int mnPacketNo;
        public int mnPacketOrder;// 第几个包
        public int mnGraphNo;// 当前图形所含的包数
        public boolean mbFinish = false;// 是否接收结束图形信令
        public int mnFinishNo;// 对于压缩数据流，需要标志
        public boolean mbCompressed = false;// 是否为压缩数据包
        public boolean mbSparePacket = false;

        public ELCSB_PACKET() {

        }

        public ELCSB_GRAPHIC_PACKET mgraphPacket;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mdwMagic = buffer.getInt();
            mdwCanvasId = buffer.getInt();
            mdwIpAddress = buffer.getInt();
            mnPacketSize = buffer.getInt();
            mnGraphID = buffer.getInt();

            mnPacketNo = buffer.getInt();
            mnPacketOrder = buffer.getInt();
            mnGraphNo = buffer.getInt();
            mbFinish = buffer.getInt() != 0;
            mnFinishNo = buffer.getInt();

            mbCompressed = buffer.getInt() != 0;
            mbSparePacket = buffer.getInt() != 0;

            // The body length is the declared packet size minus the 48-byte header; mnPacketSize
            // 48 gives 0 and no body is read, while 100 gives 52 and the body is read.
            int nParamsSize = mnPacketSize - 12 * 4;
            if (nParamsSize > 0) {
                // mdwMagic is used as a WBShareCommon.Packet_Type ordinal; only PT_GRAPH reads a
                // body, and an out-of-range value throws only when nParamsSize is positive.
                switch (WBShareCommon.Packet_Type.values()[mdwMagic]) {
                    case PT_GRAPH:
                        mgraphPacket = new ELCSB_GRAPHIC_PACKET();
                        mgraphPacket.read(buffer);
                        break;
                    default:
                        break;
                }
            }
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mdwMagic);
            buffer.putInt(mdwCanvasId);
            buffer.putInt(mdwIpAddress);
            buffer.putInt(mnPacketSize);
            buffer.putInt(mnGraphID);

            buffer.putInt(mnPacketNo);
            buffer.putInt(mnPacketOrder);
            buffer.putInt(mnGraphNo);
            buffer.putInt(mbFinish ? 1 : 0);
            buffer.putInt(mnFinishNo);

            buffer.putInt(mbCompressed ? 1 : 0);
            buffer.putInt(mbSparePacket ? 1 : 0);
            // The graphic record is written whenever it is set, independent of mnPacketSize, so
            // the caller keeps mnPacketSize consistent with what gets written.
            if (mgraphPacket != null)
                mgraphPacket.write(buffer);
        }

        /**
         * Header only, 12 * 4 = 48, the same constant read subtracts from mnPacketSize.
         */
        public static int size() {
            return 12 * 4;
        }
    };

    //数据类型,这里的数据是真正传输的数据类型,不是标注数据类型
    public enum ANNO_DATA_TYPE
    {
        /**
         * Ordinals are the wire values for ANNO_PACKET.nDataType: ANNO_DATA is 0 and ANNO_CMD is
         * 1, so reordering these changes the protocol.
         */
        ANNO_DATA,
        ANNO_CMD
    }

    // 标注数据头
    public static class ANNO_PACKET
    {
        /**
         * Only the sub-record matching nDataType is filled; the other stays null on a fresh
         * instance.
         */
        public int nDataType;
        public ELCSB_PACKET mSBPacket = null;
        public ANNO_CMD_PACKET mCMDPacket = null;

        public ANNO_PACKET()
        {

        }

        /**
         * Copies references, not contents: the new packet shares its ELCSB_PACKET and
         * ANNO_CMD_PACKET with pData, so changing either sub-record shows in both.
         */
        public ANNO_PACKET(ANNO_PACKET pData)
        {
            this.nDataType = pData.nDataType;
            this.mSBPacket = pData.mSBPacket;
            this.mCMDPacket = pData.mCMDPacket;
        }
        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            nDataType = buffer.getInt();

            // The tag indexes ANNO_DATA_TYPE.values(), so any value other than 0 or 1 throws
            // ArrayIndexOutOfBoundsException.
            switch (ANNO_DATA_TYPE.values()[nDataType])
            {
                case ANNO_DATA:
                    mSBPacket = new ELCSB_PACKET();
                    mSBPacket.read(buffer);
                    break;
                case ANNO_CMD:
                    mCMDPacket = new ANNO_CMD_PACKET();
                    mCMDPacket.read(buffer);
                    break;
            }
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nDataType);

            // Writes the sub-record chosen by nDataType without a null check, so that sub-record
            // must be set.
            switch (ANNO_DATA_TYPE.values()[nDataType])
            {
                case ANNO_DATA:
                    mSBPacket.write(buffer);
                    break;
                case ANNO_CMD:
                    mCMDPacket.write(buffer);
                    break;
            }
        }
        /**
         * Counts only the 4-byte nDataType tag, not the nested record.
         */
        public static int size() {
            return 4;
        }
    }

    //标注命令类型
    public enum ANNO_CMD_TYPE
    {
        /**
         * Each constant's ordinal is the nCMDType value on the wire, from ANNOCMD_CLEARALL at 0
         * upward, so new entries must be appended and never inserted.
         */
        ANNOCMD_CLEARALL,       // 全部擦除
        ANNOCMD_AUTOCLEAR,      // 自擦除通知,ELCSB_FINISH_PACKET 有效
        ANNOCMD_MAGNIFIER,      // 放大镜,ANNO_MAGNIFIER_PACKET 有效
        ANNOCMD_REDO,           // Redo 数据,ANNO_REDO_UNDO_PACKET 有效
        ANNOCMD_UNDO,           // Undo 数据,ANNO_REDO_UNDO_PACKET 有效
        ANNOCMD_COVER_ROUND ,     // 用一个椭圆遮挡屏幕 (ANNO_COVER_RECT_PACKET)
        ANNOCMD_COVER_RECT,     // 用一个矩形遮挡屏幕 (ANNO_COVER_RECT_PACKET)
        ANNOCMD_COVER_FOCUS,    // 聚焦 (ANNO_COVER_FOCUS_PACKET)
        ANNOCMD_COVER_CLOSE,    // 关闭遮挡
        ANNOCMD_COOPERATE,      // 协作,ANNO_COOPERATE_PACKET 有效
        ANNOCMD_RECOVERY_REQ,   // 恢复数据请求
        ANNOCMD_RECOVERY,       // 恢复数据 (ANNO_RECOVERY_PACKET)
        ANNOCMD_SYNC_CANVAS_STATUS, // 同步标注画布状态
        ANNOCMD_SYNC_PEN_STSTUS, // ANNO_CMD_SYNC_PEN_PACKET 有效
        ANNOCMD_CANVAS_SWITCH, // ANNO_CANVAS_SWITCH_PACKET   // 标注画布切换
        ANNOCMD_CANVAS_TRANSFORMATION, // ANNO_CANVAS_STRETCH_PACKET
        ANNOCMD_HISTORY_START, // 历史开始画面
        ANNOCMD_HISTORY_STOP, // 历史结束画面
        ANNOCMD_HISTORY_START_REQ, // 获取历史画面请求
        ANNOCMD_HISTORY_IMG_NAME, // 历史画片名字
        ANNOCMD_HISTORY_IMG_REQ, // 请求历史画片
        ANNOCMD_HISTORY_IMG_RES, // 历史画片数据 (ANNO_HISTORY_IMG_RES_PACKET)
        ANNOCMD_RECONNECT_RECOVERY,
        ANNOCMD_RECONNECT_RECOVERY_OVER,
        //以下为本机自己发起的命令
        ANNOCMD_REDO_SELF,           // 自己发起的 Redo 数据
        /**
         * The local-origin commands continue the numbering after ANNOCMD_RECONNECT_RECOVERY_OVER
         * (23): ANNOCMD_REDO_SELF is 24 and ANNOCMD_RECOVERY_SELF is 27, and ANNO_CMD_PACKET reads
         * each like its non-local peer.
         */
        ANNOCMD_UNDO_SELF,           // 自己发起的Undo 数据
        ANNOCMD_CLEARALL_SELF,       // 自己发起的全部擦除
        ANNOCMD_RECOVERY_SELF,       // 自己发起的恢复数据 (ANNO_RECOVERY_PACKET)
    }

//Redo、Undo命令包
    public static class ANNO_REDO_UNDO_PACKET {
        /**
         * Body shared by redo and undo commands: graph id then address, 8 bytes.
         */
        public int nGraphID;
        public int IPAddr;

        public ANNO_REDO_UNDO_PACKET() {

        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            nGraphID = buffer.getInt();
            IPAddr = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nGraphID);
            buffer.putInt(IPAddr);
        }

        public static int size() {
            return 2 * 4;
        }
    }

//放大镜命令包
    public static class ANNO_MAGNIFIER_PACKET {
        /**
         * Magnifier body: a type int then the point's x and y, 12 bytes.
         */
        public int nType; //ANNO_MAGNIFIER_TYPE
        public POINT mPoint = new POINT(0, 0);

        public ANNO_MAGNIFIER_PACKET() {

        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            nType = buffer.getInt();
            mPoint.x = buffer.getInt();
            mPoint.y = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nType);
            buffer.putInt(mPoint.x);
            buffer.putInt(mPoint.y);
        }

        public static int size() {
            return 3 * 4;
        }
    }

//遮罩命令包（起始点为左上角的椭圆和矩形）
//椭圆、矩形遮罩共用这个结构体
    public static class ANNO_COVER_RECT_PACKET {
        /**
         * Body shared by ANNOCMD_COVER_ROUND and ANNOCMD_COVER_RECT: top-left x and y, then width
         * and height, 16 bytes.
         */
        public POINT mPoint = new POINT(0, 0);
        public int nWidth;
        public int nHeigh;

        public ANNO_COVER_RECT_PACKET() {

        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mPoint.x = buffer.getInt();
            mPoint.y = buffer.getInt();
            nWidth = buffer.getInt();
            nHeigh = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mPoint.x);
            buffer.putInt(mPoint.y);
            buffer.putInt(nWidth);
            buffer.putInt(nHeigh);
        }

        public static int size() {
            return 4 * 4;
        }
    }

//聚焦命令包
    public static class ANNO_COVER_FOCUS_PACKET {
        /**
         * Focus body: a single x/y pair, 8 bytes.
         */
        public POINT mPoint = new POINT(0, 0);

        public ANNO_COVER_FOCUS_PACKET() {

        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mPoint.x = buffer.getInt();
            mPoint.y = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mPoint.x);
            buffer.putInt(mPoint.y);
        }

        public static int size() {
            return 2 * 4;
        }
    }

//开启远程协作命令包
    public enum ANNO_COOPERATE_TYPE
    {
        ANNO_COOPERATE_START,
        ANNO_COOPERATE_CLOSE
    }

    public static class ANNO_COOPERATE_PACKET {
        /**
         * Cooperation body: a single type int, 4 bytes.
         */
        public int mnType;

        public ANNO_COOPERATE_PACKET() {

        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            mnType = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(mnType);
        }

        public static int size() {
            return 1 * 4;
        }
    }

    //恢复数据请求
    public static class ANNO_RECOVERY_REQ_PACKET {
        /**
         * Wire order is graph id, address, then a 64-byte name field, 72 bytes in all, though the
         * name is declared between them.
         */
        public int nGraphId;
        public String sFileName;
        public int nIP;

        public ANNO_RECOVERY_REQ_PACKET() {
            this.sFileName = null;
        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.nGraphId = buffer.getInt();
            this.nIP = buffer.getInt();

            // The name is taken through ByteBufferHelper.getCStrAsString with a width of 64,
            // matching the 64 bytes write emits.
            this.sFileName = ByteBufferHelper.getCStrAsString(buffer,64);
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nGraphId);
            buffer.putInt(nIP);

            // The name always occupies exactly 64 bytes; a null name sends 64 zero bytes and a
            // shorter one is zero-padded.
            byte[] byteTemp = new byte[64];
            ByteBuffer bfTemp = ByteBuffer.wrap(byteTemp);
            if(sFileName!=null)
            {
                // The bytes from Conv.stringToUtf16CStr go into the 64-byte array; if they are
                // longer than 64, ByteBuffer.put throws BufferOverflowException before anything
                // reaches the output buffer.
                byte[] byteFaceName = Conv.stringToUtf16CStr(sFileName);
                bfTemp.put(byteFaceName);
            }
            bfTemp.rewind();
            buffer.put(byteTemp);
        }

        public static int size() {
            return 2 * 4 + 64;
        }
    }

    public enum ANNO_RECOVERY_TYPE
    {
        ANNO_RECOVERY_DRAW, //绘制（画笔、文字、简单图形等绘制）
        ANNO_RECOVERY_UNDO, //删除某笔画的状态
        ANNO_RECOVERY_REDO, //当前某笔画的Redo状态
    }

    //恢复数据包(包含压缩笔画、画笔等)
    public static class ANNO_RECOVERY_PACKET {
        /**
         * Recovered stroke: eight header ints, then either a text-drawing record or nPtCount x/y
         * int pairs.
         */
        public int nType;
        public int nIpAddr;

        public int nColor;
        public int nWidth;
        public int nGraphType;
        public int nGraphID;

        public int nBaseScale;
        public int nPtCount;
        public ArrayList<PointF> mList;
        public ANNO_COMPRESS_DRAWTEXT_PACKET mDrawTextPacket;

        public ANNO_RECOVERY_PACKET() {
            nIpAddr = 0;
            mDrawTextPacket = null;
        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Wire order is type, address, graph type, graph id, colour, width, base scale and
            // point count, which differs from the field declaration order.
            this.nType = buffer.getInt();
            this.nIpAddr = buffer.getInt();
            this.nGraphType = buffer.getInt();
            this.nGraphID = buffer.getInt();

            this.nColor = buffer.getInt();
            this.nWidth = buffer.getInt();
            this.nBaseScale = buffer.getInt();
            this.nPtCount = buffer.getInt();

            // A graph type equal to the DT_DRAW_TEXT ordinal switches the body to a text record,
            // and nPtCount is then not used for reading.
            if(nGraphType == WBShareCommon.DrawType.DT_DRAW_TEXT.ordinal()) {
                mDrawTextPacket = new ANNO_COMPRESS_DRAWTEXT_PACKET();
                mDrawTextPacket.read(buffer);
            } else {
                // Each point is two 4-byte ints, so 8 bytes per unit; a count that cannot fit
                // throws before the list is built.
                requireRemaining(buffer, nPtCount, 2 * 4);
                mList = new ArrayList<PointF>();
                for (int i = 0; i < nPtCount; i++) {
                    PointF pt = new PointF();
                    // Wire coordinates are ints stored into PointF floats; values beyond 2^24 in
                    // magnitude can lose precision.
                    pt.x = buffer.getInt();
                    pt.y = buffer.getInt();
                    mList.add(pt);
                }
            }
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nType);
            buffer.putInt(nIpAddr);
            buffer.putInt(nGraphType);
            buffer.putInt(nGraphID);

            buffer.putInt(nColor);
            buffer.putInt(nWidth);
            buffer.putInt(nBaseScale);
            buffer.putInt(nPtCount);

            // Text mode needs mDrawTextPacket set; otherwise mList must hold at least nPtCount
            // points.
            if(nGraphType == WBShareCommon.DrawType.DT_DRAW_TEXT.ordinal()) {
                mDrawTextPacket.write(buffer);
            } else {
                for (int i=0; i<nPtCount; i++) {
                    PointF pt = (PointF)mList.get(i);
                    // The float-to-int cast truncates toward zero, so 3.7 is sent as 3 and -3.7 as
                    // -3.
                    buffer.putInt((int)pt.x);
                    buffer.putInt((int)pt.y);
                }
            }
        }

        /**
         * Header is 8 * 4 = 32 bytes; a five-point stroke adds 5 * 2 * 4 = 40 for 72 bytes, while
         * text mode adds the text record's own size.
         */
        public int size() {
            if(nGraphType == WBShareCommon.DrawType.DT_DRAW_TEXT.ordinal())
                return 8 * 4 + mDrawTextPacket.size();
            else
                return 8 * 4 + nPtCount * 2 * 4;
        }
    }

    //压缩的文字绘制数据
    public static class ANNO_COMPRESS_DRAWTEXT_PACKET {
        /**
         * Text drawing: top-left and bottom-right corners, scale and item count (24 bytes), then
         * nItemCount stroke items.
         */
        public PointF ptLT = new PointF();
        public PointF ptRB = new PointF();
        public int nScale;
        public int nItemCount;
        public ArrayList<ANNO_DRAWTEXT_ITEM_PACKET> mList;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            ptLT.x = buffer.getInt();
            ptLT.y = buffer.getInt();
            ptRB.x = buffer.getInt();
            ptRB.y = buffer.getInt();
            nScale = buffer.getInt();
            nItemCount = buffer.getInt();
            // Each item has at least an 8-byte colour-and-count header, so that is the smallest
            // unit checked; each item later checks its own points.
            requireRemaining(buffer, nItemCount, 2 * 4);

            mList = new ArrayList<ANNO_DRAWTEXT_ITEM_PACKET>();
            for (int i = 0; i < nItemCount; i++) {
                ANNO_DRAWTEXT_ITEM_PACKET packet = new ANNO_DRAWTEXT_ITEM_PACKET();
                packet.read(buffer);
                mList.add(packet);
            }
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt((int)ptLT.x);
            buffer.putInt((int)ptLT.y);
            buffer.putInt((int)ptRB.x);
            buffer.putInt((int)ptRB.y);
            buffer.putInt(nScale);
            buffer.putInt(nItemCount);

            // Writes the first nItemCount entries of mList, which must hold at least that many.
            for (int i = 0; i < nItemCount; i++) {
                ANNO_DRAWTEXT_ITEM_PACKET packet = mList.get(i);
                packet.write(buffer);
            }
        }

        /**
         * 24 header bytes plus each item's own size, so two items of 32 bytes each give 24 + 64 =
         * 88.
         */
        public int size() {
            int size = 6 * 4;
            for (int i = 0; i < nItemCount; i++) {
                ANNO_DRAWTEXT_ITEM_PACKET packet = mList.get(i);
                size += packet.size();
            }
            return size;
        }
    }

    //文字绘制中的单个笔画
    public static class ANNO_DRAWTEXT_ITEM_PACKET {
        /**
         * One text stroke: colour, point count, then that many x/y int pairs.
         */
        public int nColor;
        public int nPtCount;
        public ArrayList<PointF> mList;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            nColor = buffer.getInt();
            nPtCount = buffer.getInt();
            requireRemaining(buffer, nPtCount, 2 * 4);

            mList = new ArrayList<PointF>();
            for (int i = 0; i < nPtCount; i++) {
                PointF pt = new PointF();
                pt.x = buffer.getInt();
                pt.y = buffer.getInt();
                mList.add(pt);
            }
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nColor);
            buffer.putInt(nPtCount);

            for (int i = 0; i < nPtCount; i++) {
                PointF pt = mList.get(i);
                buffer.putInt((int)pt.x);
                buffer.putInt((int)pt.y);
            }
        }

        /**
         * 8 header bytes plus 8 per point: three points give 8 + 24 = 32.
         */
        public int size() {
            return 2 * 4 + nPtCount * 2 * 4;
        }
    }

    public enum  ANNO_MAGNIFIER_TYPE
    {
        ANNO_MAGNIFIER_START,
        ANNO_MAGNIFIER_SHOW,
        ANNO_MAGNIFIER_DISMISS
    }

    //画布切换
    public static class ANNO_CANVAS_SWITCH_PACKET {
        /**
         * Canvas switch body: canvas id, action, x and y offsets, 16 bytes.
         */
        public int dwCanvasId;
        public int dwAction;//0:关闭标注 1:启动标注(默认)
        public int dwOffsetX;
        public int dwOffsetY;

        public ANNO_CANVAS_SWITCH_PACKET() {
            // Action defaults to 1 for newly built packets; read overwrites it with the received
            // value.
            dwAction = 1;
        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            dwCanvasId = buffer.getInt();
            dwAction = buffer.getInt();
            dwOffsetX = buffer.getInt();
            dwOffsetY = buffer.getInt();
        }
        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(dwCanvasId);
            buffer.putInt(dwAction);
            buffer.putInt(dwOffsetX);
            buffer.putInt(dwOffsetY);
        }

        public static int size() {
            return 4 * 4;
        }
    }

    //画布变形
    public static class ANNO_CANVAS_STRETCH_PACKET {
        /**
         * Canvas transformation body of six ints (canvas id, mouse state, scale, total scale, x
         * and y offsets), 24 bytes.
         */
        public int dwCanvasId;
        public int dwMouseState;
        public int dwScale;
        public int dwTotalScale;
        public int dwOffsetX;
        public int dwOffsetY;

        public ANNO_CANVAS_STRETCH_PACKET() {

        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            dwCanvasId = buffer.getInt();
            dwMouseState = buffer.getInt();
            dwScale = buffer.getInt();
            dwTotalScale = buffer.getInt();
            dwOffsetX = buffer.getInt();
            dwOffsetY = buffer.getInt();
        }
        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(dwCanvasId);
            buffer.putInt(dwMouseState);
            buffer.putInt(dwScale);
            buffer.putInt(dwTotalScale);
            buffer.putInt(dwOffsetX);
            buffer.putInt(dwOffsetY);
        }

        public static int size() {
            return 6 * 4;
        }
    }

    //历史画片文件名
    public static class ANNO_HISTORY_IMG_NAME_PACKET {
        /**
         * Body of only the 64-byte name field, shared by four history commands in ANNO_CMD_PACKET.
         */
        public String sFileName;

        public ANNO_HISTORY_IMG_NAME_PACKET() {
            this.sFileName = null;
        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.sFileName = ByteBufferHelper.getCStrAsString(buffer,64);
        }

        /**
         * Same fixed-width encoding as the recovery request name: zero-padded to 64 bytes, and
         * BufferOverflowException if the encoded name is longer.
         */
        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            byte[] byteTemp = new byte[64];
            ByteBuffer bfTemp = ByteBuffer.wrap(byteTemp);
            if(sFileName!=null)
            {
                byte[] byteFaceName = Conv.stringToUtf16CStr(sFileName);
                bfTemp.put(byteFaceName);
            }
            bfTemp.rewind();
            buffer.put(byteTemp);
        }

        public static int size() {
            return 64;
        }
    }

    //历史画面数据响应
    public static class ANNO_HISTORY_IMG_RES_PACKET {
        /**
         * History picture chunk: a 64-byte name, then order, total and compressed size ints, then
         * nCompressSize data bytes.
         */
        public int nOrder;

        public String sFileName;
        public int nTotal;
        public int nCompressSize;
        public byte[] mData;

        public ANNO_HISTORY_IMG_RES_PACKET() {
            this.sFileName = null;
        }

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The name leads on the wire here, unlike ANNO_RECOVERY_REQ_PACKET where it follows
            // the ints.
            this.sFileName = ByteBufferHelper.getCStrAsString(buffer,64);
            this.nOrder = buffer.getInt();
            this.nTotal = buffer.getInt();
            this.nCompressSize = buffer.getInt();
            // The byte count is checked against what remains before mData is allocated, so an
            // oversized length fails early.
            requireRemaining(buffer, nCompressSize, 1);
            this.mData = new byte[nCompressSize];
            buffer.get(mData, 0, nCompressSize);
        }

        /**
         * mData must hold at least nCompressSize bytes; the data is sent as stored, with no
         * compression step here.
         */
        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            byte[] byteTemp = new byte[64];
            ByteBuffer bfTemp = ByteBuffer.wrap(byteTemp);
            if(sFileName!=null)
            {
                byte[] byteFaceName = Conv.stringToUtf16CStr(sFileName);
                bfTemp.put(byteFaceName);
            }
            bfTemp.rewind();
            buffer.put(byteTemp);

            buffer.putInt(nOrder);
            buffer.putInt(nTotal);
            buffer.putInt(nCompressSize);
            buffer.put(mData, 0, nCompressSize);
        }

        /**
         * 64 + 3 * 4 = 76 bytes of fixed fields; the nCompressSize data bytes are not included.
         */
        public static int size() {
            return 64 + 3 * 4;
        }
    }

    //同步画笔状态
    public static class ANNO_CMD_SYNC_PEN_PACKET {
        /**
         * Pen sync body: pen type then pen colour, 8 bytes.
         */
        public int nPenType;
        public int nPenColor;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            this.nPenType = buffer.getInt();
            this.nPenColor = buffer.getInt();
        }

        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nPenType);
            buffer.putInt(nPenColor);
        }

        public static int size() {
            return 2 * 4;
        }
    }

    public static class ANNO_CMD_PACKET {
        /**
         * Holds an ANNO_CMD_TYPE ordinal; read and write index ANNO_CMD_TYPE.values() with it, so
         * values outside 0 to 27 throw ArrayIndexOutOfBoundsException.
         */
        public int nCMDType; // ANNO_CMD_TYPE
        public int nCanvasId;
        /**
         * Read and written as given but not used to choose or limit the body; the body length
         * comes only from the command type.
         */
        public int nSize;
        public int nIPAddr;

        // 各个命令结构
        public ELCSB_FINISH_PACKET mAutoCleanPacket = null;
        public ANNO_REDO_UNDO_PACKET mRedoUndoPacket = null;
        public ANNO_COVER_FOCUS_PACKET mCoverFocusPacket = null;
        public ANNO_COVER_RECT_PACKET mCoverRectPacket = null;
        public ANNO_CMD_SYNC_PEN_PACKET mSyncPenPacket = null;
        public ANNO_COOPERATE_PACKET mCooperatePacket = null;
        public ANNO_MAGNIFIER_PACKET mMagnifierPacket = null;
        public ANNO_RECOVERY_PACKET mRecoveryPacket = null;
        public ANNO_RECOVERY_REQ_PACKET mRecoveryReqPacket = null;
        public ANNO_CANVAS_SWITCH_PACKET mCanvasSwitchPacket = null;
        public ANNO_CANVAS_STRETCH_PACKET mCanvasStretchPacket = null;
        public ANNO_HISTORY_IMG_NAME_PACKET mImgNamePacket = null;
        public ANNO_HISTORY_IMG_RES_PACKET mImgResPacket = null;

        public void read(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            nCMDType = buffer.getInt();
            nCanvasId = buffer.getInt();
            nSize = buffer.getInt();
            nIPAddr = buffer.getInt();

            // Commands without a case here, such as ANNOCMD_CLEARALL or ANNOCMD_COVER_CLOSE,
            // consume only the 16-byte header.
            switch (ANNO_CMD_TYPE.values()[nCMDType])
            {
                case ANNOCMD_AUTOCLEAR:
                    mAutoCleanPacket = new ELCSB_FINISH_PACKET();
                    mAutoCleanPacket.read(buffer);
                    break;
                case ANNOCMD_MAGNIFIER:
                    mMagnifierPacket = new ANNO_MAGNIFIER_PACKET();
                    mMagnifierPacket.read(buffer);
                    break;
                // Redo and undo, local or not, all share mRedoUndoPacket, so a reader tells them
                // apart only by nCMDType.
                case ANNOCMD_REDO:
                case ANNOCMD_REDO_SELF:
                    mRedoUndoPacket = new ANNO_REDO_UNDO_PACKET();
                    mRedoUndoPacket.read(buffer);
                    break;
                case ANNOCMD_UNDO:
                case ANNOCMD_UNDO_SELF:
                    mRedoUndoPacket = new ANNO_REDO_UNDO_PACKET();
                    mRedoUndoPacket.read(buffer);
                    break;
                case ANNOCMD_COVER_ROUND:
                case ANNOCMD_COVER_RECT:
                    mCoverRectPacket = new ANNO_COVER_RECT_PACKET();
                    mCoverRectPacket.read(buffer);
                    break;
                case ANNOCMD_COVER_FOCUS:
                    mCoverFocusPacket = new ANNO_COVER_FOCUS_PACKET();
                    mCoverFocusPacket.read(buffer);
                    break;
                case ANNOCMD_COOPERATE:
                    mCooperatePacket = new ANNO_COOPERATE_PACKET();
                    mCooperatePacket.read(buffer);
                    break;
                case ANNOCMD_RECOVERY:
                case ANNOCMD_RECOVERY_SELF:
                case ANNOCMD_RECONNECT_RECOVERY:
                    mRecoveryPacket = new ANNO_RECOVERY_PACKET();
                    mRecoveryPacket.read(buffer);
                    break;
                case ANNOCMD_SYNC_PEN_STSTUS:
                    mSyncPenPacket = new ANNO_CMD_SYNC_PEN_PACKET();
                    mSyncPenPacket.read(buffer);
                    break;
                case ANNOCMD_CANVAS_SWITCH:
                    mCanvasSwitchPacket = new ANNO_CANVAS_SWITCH_PACKET();
                    mCanvasSwitchPacket.read(buffer);
                    break;
                case ANNOCMD_CANVAS_TRANSFORMATION:
                    mCanvasStretchPacket = new ANNO_CANVAS_STRETCH_PACKET();
                    mCanvasStretchPacket.read(buffer);
                    break;
                // Four history commands share the name-only body, so mImgNamePacket is filled for
                // each of them.
                case ANNOCMD_HISTORY_START_REQ:
                case ANNOCMD_HISTORY_IMG_REQ:
                case ANNOCMD_HISTORY_START:
                case ANNOCMD_HISTORY_IMG_NAME:
                    mImgNamePacket = new ANNO_HISTORY_IMG_NAME_PACKET();
                    mImgNamePacket.read(buffer);
                    break;
                case ANNOCMD_HISTORY_IMG_RES:
                    mImgResPacket = new ANNO_HISTORY_IMG_RES_PACKET();
                    mImgResPacket.read(buffer);
                    break;
            }
        }

        /**
         * Writes the header, then the body for the command type only if its field is set; a
         * missing body leaves just 16 bytes.
         */
        public void write(ByteBuffer buffer) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(nCMDType);
            buffer.putInt(nCanvasId);
            buffer.putInt(nSize);
            buffer.putInt(nIPAddr);
            switch (ANNO_CMD_TYPE.values()[nCMDType])
            {
                case ANNOCMD_AUTOCLEAR:
                    if(mAutoCleanPacket != null)
                        mAutoCleanPacket.write(buffer);
                    break;
                case ANNOCMD_MAGNIFIER:
                    if(mMagnifierPacket != null)
                        mMagnifierPacket.write(buffer);
                    break;
                case ANNOCMD_REDO:
                case ANNOCMD_REDO_SELF:
                    if(mRedoUndoPacket != null)
                        mRedoUndoPacket.write(buffer);
                    break;
                case ANNOCMD_UNDO:
                case ANNOCMD_UNDO_SELF:
                    if(mRedoUndoPacket != null)
                        mRedoUndoPacket.write(buffer);
                    break;
                case ANNOCMD_COVER_ROUND:
                case ANNOCMD_COVER_RECT:
                    if(mCoverRectPacket != null)
                        mCoverRectPacket.write(buffer);
                    break;
                case ANNOCMD_COVER_FOCUS:
                    if(mCoverFocusPacket != null)
                        mCoverFocusPacket.write(buffer);
                    break;
                case ANNOCMD_COOPERATE:
                    if(mCooperatePacket != null)
                        mCooperatePacket.write(buffer);
                    break;
                case ANNOCMD_RECOVERY:
                case ANNOCMD_RECOVERY_SELF:
                case ANNOCMD_RECONNECT_RECOVERY:
                    if(mRecoveryPacket != null)
                        mRecoveryPacket.write(buffer);
                    break;
                case ANNOCMD_SYNC_PEN_STSTUS:
                    if(mSyncPenPacket != null)
                        mSyncPenPacket.write(buffer);
                    break;
                case ANNOCMD_CANVAS_SWITCH:
                    if(mCanvasSwitchPacket != null)
                        mCanvasSwitchPacket.write(buffer);
                    break;
                case ANNOCMD_CANVAS_TRANSFORMATION:
                    if(mCanvasStretchPacket != null)
                        mCanvasStretchPacket.write(buffer);
                    break;
                case ANNOCMD_HISTORY_START_REQ:
                case ANNOCMD_HISTORY_IMG_REQ:
                case ANNOCMD_HISTORY_START:
                case ANNOCMD_HISTORY_IMG_NAME:
                    if(mImgNamePacket != null)
                        mImgNamePacket.write(buffer);
                    break;
                case ANNOCMD_HISTORY_IMG_RES:
                    if(mImgResPacket != null)
                        mImgResPacket.write(buffer);
                    break;
            }
        }

        /**
         * Header only: command type, canvas id, size and address, 4 * 4 = 16 bytes.
         */
        public static int size() {
            return 4 * 4;
        }
    }

    //【画布类型】枚举型定义
    public enum ELCSB_CANVAS_TYPE
    {
        /**
         * Ordinals run from 0 for ELC_CANVAS_TYPE_NONE up to 8 for
         * ELC_CANVAS_ID_PRACTICE_INTERPRET; inserting an entry shifts every later number.
         */
        ELC_CANVAS_TYPE_NONE,
        ELC_CANVAS_TYPE_DRAW,           //画图
        ELC_CANVAS_TYPE_WHITEBOARD,     //白板
        ELC_CANVAS_TYPE_HISTORY,        //历史
        ELC_CANVAS_ID_QUIZ,             //试题库
        ELC_CANVAS_ID_PRACTICE,         //课堂练习
        ELC_CANVAS_ID_PRACTICE_HANDWIRTE, //课堂练习手写
        ELC_CANVAS_ID_PRACTICE_DRAFT, //课堂练习草稿纸
        ELC_CANVAS_ID_PRACTICE_INTERPRET, //课堂练习讲解
    }

}
