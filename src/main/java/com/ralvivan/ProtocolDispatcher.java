/*
 * Routes notifications to a protocol handler chosen from the first matching frame. While the
 * static activeHandler is set, onNotify forwards every call to it unchanged. While it is null, a
 * matching frame supplies the mode in byte 1 and the target in byte 3. From these it creates a
 * SeedTestProtocol, M2pBoxProtocol, ProtocolSpeedTest or SpeedTestProtocolHandler bound to
 * transport. It records mode and target in the static ProtocolConstants fields byteD and byteE,
 * then hands the frame on. The static field means all instances share one handler.
 */
package com.ralvivan;

public class ProtocolDispatcher implements NotifyChannel {
    public static final String TAG = "ProtocolSeedTest";
    /**
     * Shared by all instances, and nothing in this class resets it, so once assigned it takes
     * every later notification.
     */
    public static NotifyChannel activeHandler;
    public ResultListener transport = null;

    public ProtocolDispatcher(ResultListener transport) {
        this.transport = transport;
    }

    @Override
    public void onNotify(int EventType, int value, int byteLen, Object object)  {
        // The mode checks below therefore only ever see frames that arrive while no handler is
        // set.
        if (null != activeHandler) {
            activeHandler.onNotify(EventType, value, byteLen, object);
            return;
        }
        // The new array is replaced by the cast object, so object must be a byte[] with at least
        // four bytes for the index reads below.
        byte[] source =  new byte[value];
        source = (byte[]) object;
        // The cast makes the constant -87, so only an EventType of -87 enters; other event types
        // do nothing while no handler is set.
        if (EventType == (byte) 0xA9) {
            byte mode = source[1];
            byte target = source[3];
            if (mode == 1) {
                // mode 1 needs no handler
            } else if (mode == 2) {
                // byteD is set before the target check, so it changes even when the target matches
                // neither byteA nor byteB and no handler is created.
                ProtocolConstants.byteD = 2;
                if (target == ProtocolConstants.byteA) {
                    // Mode 2 creates its handler when byte 2 is 1; every other mode creates it
                    // when byte 2 is 0.
                    if (source[2] == 1) {
                        activeHandler = new SeedTestProtocol(transport);
                        ProtocolConstants.byteE = ProtocolConstants.byteA;
                    }
                    // When byte 2 exceeds the mode's limit, here byteK, the handler receives the
                    // empty notification (0, 0, 0, null) instead of the frame.
                    if (source[2] > ProtocolConstants.byteK) {
                        activeHandler.onNotify(0, 0, 0, null);
                    } else {
                        activeHandler.onNotify(EventType, value, byteLen, object);
                    }
                } else if (target == ProtocolConstants.byteB) {
                    if (source[2] == 1) {
                        activeHandler = new SeedTestProtocol(transport);
                        ProtocolConstants.byteE = ProtocolConstants.byteB;
                    }
                    if (source[2] > ProtocolConstants.byteK) {
                        activeHandler.onNotify(0, 0, 0, null);
                    } else {
                        activeHandler.onNotify(EventType, value, byteLen, object);
                    }
                }
            } else if (mode == 3) {
                if (source[2] == 0) {
                    activeHandler = new M2pBoxProtocol(transport);
                    ProtocolConstants.byteD = 3;
                }
                if (source[2] > ProtocolConstants.byteF) {
                    activeHandler.onNotify(0, 0, 0, null);
                } else {
                    activeHandler.onNotify(EventType, value, byteLen, object);
                }
            } else if (mode == 6) {
                // Modes 6 and 4 build the same handler type and differ only in the byteD value and
                // the limit, byteJ versus byteG.
                if (source[2] == 0) {
                    activeHandler = new ProtocolSpeedTest(transport);
                    ProtocolConstants.byteD = 6;
                }
                if (source[2] > ProtocolConstants.byteJ) {
                    activeHandler.onNotify(0, 0, 0, null);
                } else {
                    activeHandler.onNotify(EventType, value, byteLen, object);
                }
            } else if (mode == 4) {
                if (source[2] == 0) {
                    activeHandler = new ProtocolSpeedTest(transport);
                    ProtocolConstants.byteD = 4;
                }
                if (source[2] > ProtocolConstants.byteG) {
                    activeHandler.onNotify(0, 0, 0, null);
                } else {
                    activeHandler.onNotify(EventType, value, byteLen, object);
                }
            } else if (mode == 5) {
                // Mode 5 picks the handler by target: byteB gives SpeedTestProtocolHandler, the
                // literal 6 gives M2pBoxProtocol with byteE set to byteC, and any other target
                // gives ProtocolSpeedTest with byteE set to byteA.
                ProtocolConstants.byteD = 5;
                if (target == ProtocolConstants.byteB) {
                    if (source[2] == 0) {
                        activeHandler = new SpeedTestProtocolHandler(transport);
                        ProtocolConstants.byteE = ProtocolConstants.byteB;
                    }
                    if (source[2] > ProtocolConstants.byteH) {
                        activeHandler.onNotify(0, 0, 0, null);
                    } else {
                        activeHandler.onNotify(EventType, value, byteLen, object);
                    }
                } else if (target == 6) {
                    if (source[2] == 0) {
                        activeHandler = new M2pBoxProtocol(transport);
                        ProtocolConstants.byteE = ProtocolConstants.byteC;
                    }
                    if (source[2] > ProtocolConstants.byteJ) {
                        activeHandler.onNotify(0, 0, 0, null);
                    } else {
                        activeHandler.onNotify(EventType, value, byteLen, object);
                    }
                } else {
                    if (source[2] == 0) {
                        activeHandler = new ProtocolSpeedTest(transport);
                        ProtocolConstants.byteE = ProtocolConstants.byteA;
                    }
                    if (source[2] > ProtocolConstants.byteI) {
                        activeHandler.onNotify(0, 0, 0, null);
                    } else {
                        activeHandler.onNotify(EventType, value, byteLen, object);
                    }
                }
            } else {
                //error
                transport.onEvent(226,0,0,null);
            }
        }
    }

    @Override
    public Object decode(byte[] frameByte) {
        // Returns null; frames are handled only through onNotify.
        return null;
    }
    @Override
    public void attach(ResultListener transport) {
        // Handlers built after this call receive the new transport, because the constructors above
        // take the value current at creation.
        this.transport = transport;
    }
}
