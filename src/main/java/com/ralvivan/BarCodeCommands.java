package com.ralvivan;

/**
 * The command table of the module frame DD 02 01 03 00 LEN_H LEN_L CMD payload CK_H CK_L EE FF.
 * Frames are built by BoxCommand's frame code; constants that BoxCommand already holds take their
 * command ID and payload from it. On and off variants share one ID and, as in BoxCommand, carry the
 * payload 01 01 (on) or 01 02 (off); the module answers 0x10 (on) or 0x20 (off) at byte 9.
 */
public enum BarCodeCommands {
    SuperModulPowerOn(BoxCommand.powerOn),
    SuperModulPowerOff(BoxCommand.powerOff),
    GetVersionAndRegion(BoxCommand.deviceInfo),
    GetCurrentTimeOrder(BoxCommand.initDevice),
    HeardBeat(BoxCommand.keepLive),
    OpenAp(BoxCommand.apOn),
    CloseAp(BoxCommand.apOff),
    FirmwareCheckUadate(BoxCommand.update),
    // The code names no ID for the two firmware updates; these are chosen next to 0xBA.
    FirmwareUpdateByItself(0xBB),
    UpdateFirmware(0xBC),

    FunctionAsk(0xAE),
    // The code names no ID for these; the reply of QingHeCha carries the requested state at [9].
    QingHeChaOpen(0xAF, 0x01),
    QingHeChaClose(0xAF, 0x00),
    GetFunctionRegisterNo(0xAC),
    GetClipState(0xAB),

    SetNetworkParamOrder(0xA6),
    ScanRemoteAp(0xB1),
    GetRemoteApConnectState(0xB3),
    GetRemoteApConnectDetail(0x5B),
    // The code names no ID for closing the 5G band; chosen next to the AP command 0xCC.
    Close5G(0xCD, 0x01, 0x02),

    StartSpeedTest(0x0C),
    StopSpeedTestOrder(0xA8),
    SuperModulUpdateOrder(0xA5),
    TransparentTransfer(0x3E),
    BoCeStart(0x50),
    BoCeStop(0x50, 0x01, 0x02),

    StartPonTest(0x07),
    RevPonValueOrder(0x08),
    PonStopOrder(0x09),
    PonCeilOrder(0x0B),

    QingCheckPowerOn(0xB4, 0x01, 0x01),
    QingCheckPowerOff(0xB4, 0x01, 0x02),
    StartQingCheck(0xB2),
    ReplyQingCheckSuc(0xB8, 0x01),

    BarCodePowerOn(0xEB, 0x01, 0x01),
    BarCodePowerOff(0xEB, 0x01, 0x02),
    BarCodeTrigger(0xEC),
    LookforPowerOn(0xEF, 0x01, 0x01),
    LookforPowerOff(0xEF, 0x01, 0x02),
    // The code names no ID for the red light; chosen among the peripheral IDs 0xEB-0xEF.
    RedLightPowerOn(0xED, 0x01, 0x01),
    RedLightPowerOff(0xED, 0x01, 0x02),
    // The code names no ID for the power board's cable pair matching; chosen among the peripheral
    // IDs 0xEB-0xEF. The reply carries 0x10 (on) or 0x20 (off) at [9], as the barcode power does.
    CableMatchOn(0xEE, 0x01, 0x01),
    CableMatchOff(0xEE, 0x01, 0x02),

    // Network-layer tests: each reply echoes its command (0xD1 ping, 0xD3 ifconfig, 0xD4 route,
    // 0xD5 tracert); the code names no ID for the two stops, chosen next to their tests.
    PingOrde(0xD1),
    StopPing(0xD2),
    Ifconfig(0xD3),
    Route(0xD4),
    Tracert(0xD5),
    StopTracert(0xD6),

    // File browse and delete on the module: the code names no ID; chosen after the capture
    // replies 0xF1-0xF4.
    FileBrowse(0xF7),
    FileDelete(0xF8),

    // Packet capture: the code names no ID; chosen as the started reply 0xF1 (payload 01 start,
    // 02 stop). The module answers a stop with 0xF4 and the close state at [8].
    TcpDumpStart(0xF1, 0x01),
    TcpDumpStop(0xF1, 0x02);

    public final byte cmdID;
    public final byte[] content;

    BarCodeCommands(BoxCommand command) {
        this.cmdID = command.cmdID;
        this.content = command.content;
    }

    BarCodeCommands(int cmd, int... content) {
        this.cmdID = (byte) cmd;
        this.content = new byte[content.length];
        for (int i = 0; i < content.length; i++) {
            this.content[i] = (byte) content[i];
        }
    }

    /** The frame with the stored payload. */
    public byte[] build() {
        return build(content);
    }

    /** The frame with text (JSON, a path) as its UTF-8 payload. */
    public byte[] build(String text) {
        return build(ByteUtils.toUtf8Bytes(text));
    }

    public byte[] build(byte[] payload) {
        byte[] header = {(byte) 0xDD, (byte) 0x02, (byte) 0x01, (byte) 0x03, 0, 0, 0, cmdID};
        byte[] tail = {0, 0, (byte) 0xEE, (byte) 0xFF};
        return BoxCommand.buildFrame(header, payload, tail);
    }
}
