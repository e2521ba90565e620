/*
 * Reply message that pairs a command code with a success flag, a numeric code and a message text,
 * sent as a Parcelable. Fields go on the wire as the type ordinal, ok as one byte, msgCode, then
 * message. The Parcel constructor reads them in exactly that order.
 */
package com.ralvivan.support.netmanage.localsocketlib.Protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.CommandCode2;

public class OperateResultBean implements Parcelable {
    public CommandCode2 type;//命令字
    public boolean ok;//成功与否
    public int msgCode;
    public String message;//失败提示消息

    public OperateResultBean() {
    }

    public String getMessage() {
        return message;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public CommandCode2 getType() {
        return type;
    }

    public boolean isOk() {
        return ok;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setType(CommandCode2 type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "OperateResultBean{" +
                "type=" + type +
                ", ok=" + ok +
                ", msgCode=" + msgCode +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same encoding as the request bean: -1 for a null type, otherwise the
        // CommandCode2 ordinal.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());

        // The boolean is sent as a byte, 1 for true and 0 for false.
        dest.writeByte(ok ? (byte) 1 : (byte) 0);
        dest.writeInt(this.msgCode);
        dest.writeString(this.message);
    }

    public OperateResultBean(Parcel in) {
        int tmpType = in.readInt();
        // -1 gives null. Other values index values() and throw if they are out of range.
        this.type = tmpType == -1 ? null : CommandCode2.values()[tmpType];
        // Any non-zero byte reads back as true.
        this.ok = in.readByte() != 0;
        this.msgCode = in.readInt();
        this.message = in.readString();
    }

    public static final Creator<OperateResultBean> CREATOR = new Creator<OperateResultBean>() {
        @Override
        public OperateResultBean createFromParcel(Parcel source) {
            return new OperateResultBean(source);
        }

        @Override
        public OperateResultBean[] newArray(int size) {
            return new OperateResultBean[size];
        }
    };
}
