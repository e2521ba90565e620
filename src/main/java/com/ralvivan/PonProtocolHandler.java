/*
 * Translates device notifications, keyed by a command code, into calls on the ResultListener given
 * at construction. Codes 7, 9 and 11 forward reply byte 9 as the event type, code -31 is passed on
 * without data, and code 8 is parsed into a PonValueBean holding a wavelength label, a signed dBm
 * string, a power value and its unit. Other codes, and replies too short for their code, produce
 * no event.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.PonTestOpenApi;

import java.util.HashMap;

public class PonProtocolHandler implements NotifyChannel {
    public static String TAG = "ProtocolPonVer1";
    public ResultListener listener;

    public PonProtocolHandler(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNotify(int what, int type, int length, Object msg) {
        byte[] data = new byte[type];
        byte[] buff = (byte[]) msg;
        PonTestOpenApi.PonValueBean pb = new PonTestOpenApi.PonValueBean();
        // The code is compared as a byte, so what = 225 also matches case -31, and the listener
        // then receives -31.
        switch ((byte) what) {
            case -31:
                listener.onEvent(-31, 0, 0, null);
                break;
            case 7:

                // Needs at least 10 bytes; the event keeps the original what, length and raw
                // message, but its type is byte 9.
                if (buff != null && buff.length > 9) {
                    listener.onEvent(what, buff[9], length, msg);
                }
                break;
            case 8: {
                // A code 8 reply needs at least 18 bytes, since byte 17 holds the unit.
                if (buff == null || buff.length < 18) {
                    break;
                }
                String wavelength = "";
                // Byte 9 is a wavelength index from 0 to 7; any other value gives the label 0.
                switch (buff[9]) {
                    case 0:
                        wavelength = "850";
                        break;
                    case 1:
                        wavelength = "1300";
                        break;
                    case 2:
                        wavelength = "1310";
                        break;
                    case 3:
                        wavelength = "1490";
                        break;
                    case 4:
                        wavelength = "1550";
                        break;
                    case 5:
                        wavelength = "1577";
                        break;
                    case 6:
                        wavelength = "1625";
                        break;
                    case 7:
                        wavelength = "1270";
                        break;
                    default:
                        wavelength = "0";
                }
                pb.wavelength = wavelength;
                byte[] bdbm = new byte[4];
                bdbm[0] = 0;
                bdbm[1] = 0;
                bdbm[2] = buff[11];
                bdbm[3] = buff[12];
                String sign = "";
                // Byte 10 is the sign: 1 gives a minus, 2 a plus, and 0 or any other value none.
                if (buff[10] == 1) {
                    sign = "-";
                } else if (buff[10] == 0) {
                    sign = "";
                } else if (buff[10] == 2) {
                    sign = "+";
                }
                // Bytes 11 and 12 fill the low half of a four-byte buffer, and the integer from
                // NetUtils.bytesToInt is divided by 100.0, so 1234 with sign byte 1 gives -12.34.
                String dbm = sign + new Double(Math.round(NetUtils.bytesToInt(bdbm) * 100 / 100) / 100.0);
                // A plus sign replaces both numeric values with LOW and leaves the unit empty.
                if ("+".equals(sign)) {
                    pb.dbmValue = "LOW";
                } else {
                    pb.dbmValue = dbm;
                }

                byte[] fw = new byte[4];
                // A 22-byte reply carries the power in the four bytes 13 to 16; any other length
                // carries it in bytes 13 and 14.
                if (buff.length == 22) {
                    fw[0] = buff[13];
                    fw[1] = buff[14];
                    fw[2] = buff[15];
                    fw[3] = buff[16];
                } else {
                    fw[0] = 0;
                    fw[1] = 0;
                    fw[2] = buff[13];
                    fw[3] = buff[14];

                }

                String power = "";
                power += new Double(Math.round(NetUtils.bytesToInt(fw) * 100 / 100) / 100.0);
                new HashMap<>();
                if ("+".equals(sign)) {
                    pb.fwValue = "LOW";
                } else {
                    pb.fwValue = power;
                }
                String unit = "mW";
                // Byte 17 picks the unit: 1 gives nW, 2 uW, anything else mW.
                if (buff[17] == 1) {
                    unit = "nW";
                } else if (buff[17] == 2) {
                    unit = "uW";
                }
                if ("+".equals(sign)) {
                    pb.fwUnit = "";
                } else {
                    pb.fwUnit = unit;
                }
                Log.e(TAG, "波长" + wavelength + "功率" + dbm + ";" + power + unit);
                // The bean is sent with the caller's original type, not byte 9 as for the other
                // codes.
                listener.onEvent(what, type, length, pb);
            }
            break;
            case 9:
                if (buff != null && buff.length > 9) {
                    listener.onEvent(what, buff[9], length, msg);
                }
                break;
            case 11:
                if (buff != null && buff.length > 9) {
                    listener.onEvent(11, (int) buff[9], 0, null);
                }
                break;
        }
    }

    @Override
    public void attach(ResultListener listener) {

    }

    @Override
    public Object decode(byte[] data) {
        return null;
    }
}
