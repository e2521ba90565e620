/*
 * Request message carrying a command code plus optional network settings and a PPPoE account, sent
 * as a Parcelable. The command is encoded as its enum ordinal, with -1 for null. Both nested
 * objects go through writeParcelable, so the constructor must read them back in the same order
 * with their class loaders. toString leaves out the PPPoE account.
 */
package com.ralvivan.support.netmanage.localsocketlib.Protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.CommandCode2;
import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;

public final class OperateBean implements Parcelable {
    public CommandCode2 type;//命令字
    public InnerStNetCfgInfo innerStNetCfgInfo;//网络信息
    public InnerPPPoEAccount pppoeAccount;//PPPoE拨号信息

    public OperateBean() {

    }

    public InnerPPPoEAccount getPppoeAccount() {
        return pppoeAccount;
    }

    public InnerStNetCfgInfo getInnerStNetCfgInfo() {
        return innerStNetCfgInfo;
    }

    public CommandCode2 getType() {
        return type;
    }

    public void setPppoeAccount(InnerPPPoEAccount pppoeAccount) {
        this.pppoeAccount = pppoeAccount;
    }

    public void setInnerStNetCfgInfo(InnerStNetCfgInfo innerStNetCfgInfo) {
        this.innerStNetCfgInfo = innerStNetCfgInfo;
    }

    public void setType(CommandCode2 type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "OperateBean{" +
                "type=" + type +
                ", innerStNetCfgInfo=" + innerStNetCfgInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is sent as its ordinal through writeInt, with -1 marking a null type.
        // Reordering or inserting CommandCode2 constants changes what each number means, so sender
        // and receiver must use the same enum.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.innerStNetCfgInfo, flags);
        dest.writeParcelable(this.pppoeAccount, flags);
    }

    public OperateBean(Parcel in) {
        int tmpType = in.readInt();
        // -1 maps back to null. Any other value indexes values(), so a number outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : CommandCode2.values()[tmpType];
        // Giving readParcelable each class's own loader lets it find that class's CREATOR. A null
        // written by writeParcelable reads back as null.
        this.innerStNetCfgInfo = in.readParcelable(InnerStNetCfgInfo.class.getClassLoader());
        this.pppoeAccount = in.readParcelable(InnerPPPoEAccount.class.getClassLoader());
    }

    public static final Creator<OperateBean> CREATOR = new Creator<OperateBean>() {
        @Override
        public OperateBean createFromParcel(Parcel source) {
            return new OperateBean(source);
        }

        @Override
        public OperateBean[] newArray(int size) {
            return new OperateBean[size];
        }
    };
}
