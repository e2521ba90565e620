/*
 * Holds one speed test result and converts it between three forms. Through Gson, each
 * @SerializedName value is the key written and its alternate names are also accepted when reading.
 * Through an Android Parcel, writeToParcel and the Parcel constructor must agree on field order.
 * Through toOpenApiResult, the bean becomes a SpeedTestOpenApi.SpeedTestResult whose speedResult
 * is either the raw result string or a JSON object of the set fields. normalize moves raw min, max
 * and average speeds into the upload or download fields, which matters because toOpenApiResult
 * leaves minSpeed, maxSpeed and avgSpeed out. Both methods act on their argument, not on this.
 */
package com.ralvivan.speedtestsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.google.gson.JsonObject;

/**
 * 拨测结果对象
 */
public class SpeedTestResultBean implements Parcelable {

    /**
     * 最小速度
     */
    @SerializedName(alternate = "minSpeed", value = "minspeed")
    public double minSpeed = 0.0;

    /**
     * 最大速度
     */
    @SerializedName(alternate = "maxSpeed", value = "maxspeed")
    public double maxSpeed = 0;

    /**
     * 平均速度
     */
    @SerializedName(alternate = "avgSpeed", value = "avgspeed")
    public double avgSpeed = 0;

    /**
     * 最新瞬时速度
     */
    @SerializedName(alternate = {"currentspeed"},value = "currentSpeed")
    public double currentSpeed = 0.0;

    /**
     * 带宽
     */
    @SerializedName(alternate = "bandWidth", value = "bandwidth")
    public double bandwidth = 0;

    /**
     * 一轮测试最小下载速度
     */
    @SerializedName("downMinSpeed")
    public double downMinSpeed = 0;

    /**
     * 一轮测试最大峰值下载速度
     */
    @SerializedName("downPeakSpeed")
    public double downPeakSpeed = 0;

    /**
     * 一轮测试平均下载速度
     */
    @SerializedName("downAvgSpeed")
    public double downAvgSpeed = 0;

    /**
     * 下载带宽
     */
    @SerializedName("downloadBandWidth")
    public String downloadBandWidth = "";

    /**
     * 下载速率
     */
    @SerializedName("downloadSpeed")
    public String downloadSpeed = "";

    /**
     * 上传带宽
     */
    @SerializedName("uploadBandWidth")
    public String uploadBandWidth = "";

    /**
     * 上传速率
     */
    @SerializedName("uploadSpeed")
    public String uploadSpeed = "";

    /**
     * 一轮测试平均上传速度
     */
    @SerializedName("upAvgSpeed")
    public double upAvgSpeed = 0;

    /**
     * 一轮测试最大峰值上传速度
     */
    @SerializedName("upPeakSpeed")
    public double upPeakSpeed = 0;

    /**
     * 一轮测试最小上传速度
     */
    @SerializedName("upMinSpeed")
    public double upMinSpeed = 0.0;

    /**
     * 拨测时cpu占用率
     */
    @SerializedName(alternate = "cpu",value = "cpuRate")
    public double cpuRate = 0;

    /**
     * 拨测时内存占用率
     */
    @SerializedName(alternate = "memory",value = "memoryRate")
    public double memoryRate = 0;

    /**
     * 测速结果评估速度
     */
    @SerializedName(alternate = "assessspeed", value = "assessSpeed")
    public double assessSpeed = 0;

    /**
     * 其他
     */
    @SerializedName("other")
    public Object other = null;

    /**
     * 拨测结果字符串，非空时直接作为对外结果
     */
    @SerializedName(alternate = {"zjresult","result"},value ="speedTestResult" )
    public String speedTestResult = null;

    /**
     * 芯盒当前测速拨测测试状态，-1 为初始值
     */
    @SerializedName(alternate = "teststate", value = "testState")
    public int testState = -1;

    /**
     * 当前拨测芯盒上报的拨测测试方法
     */
    @SerializedName("currentSpeedTestMethod")
    public int currentSpeedTestMethod = 0;

    /**
     * 拨测认证信息
     */
    @SerializedName(alternate = "authinfo", value = "authInfo")
    public JsonObject authInfo = new JsonObject();

    /**
     * 拨测省份 中文名
     */
    @SerializedName("provinceName")
    public String provinceName = "";

    /**
     * 拨测客户携带的用户id
     */
    @SerializedName("id")
    public String id = "";

    /**
     * 是否达标
     */
    @SerializedName("isCompliance")
    public String isCompliance = "";
    /**
     * 是否携带宽带拨测账号拨测
     */
    @SerializedName(alternate = {"guestuser", "ifguest"},value = "ifGuest")
    public int ifGuest = 0;

    /**
     * 宽带账号
     */
    @SerializedName("broadbandAccount")
    public String broadbandAccount = "";

    /**
     * clientIp 拨测客户机ip
     */
    @SerializedName("clientIp")
    public String clientIp = "";

    /**
     * 拨测城市名称 中文名
     */
    @SerializedName("cityName")
    public String cityName = "";

    /**
     * 测速测试评估是否达标，-11 表示未设置
     */
    @SerializedName("assessquality")
    public int assessquality = -11;

    public double getUpAvgSpeed() {
        return upAvgSpeed;
    }

    public double getUpMinSpeed() {
        return upMinSpeed;
    }

    public double getUpPeakSpeed() {
        return upPeakSpeed;
    }

    public String getUploadBandWidth() {
        return uploadBandWidth;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public void setAssessSpeed(double assessSpeed) {
        this.assessSpeed = assessSpeed;
    }

    /**
     * -11 is the unset marker: toOpenApiResult omits assessquality only for that value, so passing
     * -11 removes it from the output.
     */
    public void setAssessQuality(int assessQuality)
    {
        this.assessquality = assessQuality;
    }

    /**
     * A null here makes toOpenApiResult skip authInfo; the field otherwise starts as a new JsonObject.
     */
    public void setAuthInfo(JsonObject authInfo)
    {
        this.authInfo = authInfo;
    }

    /**
     * avgSpeed, minSpeed and maxSpeed are never written by toOpenApiResult; normalize moves
     * nonzero values into the up or down fields and zeroes these.
     */
    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    /**
     * This double is the only bandwidth value in the toOpenApiResult JSON numbers;
     * downloadBandWidth and uploadBandWidth are separate String fields.
     */
    public void setBandwidth(double bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setBroadbandAccount(String broadbandAccount) {
        this.broadbandAccount = broadbandAccount;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setCpuRate(double cpuRate) {
        this.cpuRate = cpuRate;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    /**
     * A value of 2 makes normalize use the upload fields; any other value, including the default
     * 0, makes it use the download fields. toOpenApiResult leaves 0 out.
     */
    public void setCurrentSpeedTestMethod(int currentSpeedTestMethod) {
        this.currentSpeedTestMethod = currentSpeedTestMethod;
    }

    public void setDownAvgSpeed(double downAvgSpeed) {
        this.downAvgSpeed = downAvgSpeed;
    }

    public void setDownMinSpeed(double downMinSpeed) {
        this.downMinSpeed = downMinSpeed;
    }

    public void setDownPeakSpeed(double downPeakSpeed) {
        this.downPeakSpeed = downPeakSpeed;
    }

    /**
     * String fields start non-null, so toOpenApiResult writes them unless they are set to null.
     */
    public void setDownloadBandWidth(String downloadBandWidth) {
        this.downloadBandWidth = downloadBandWidth;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * toOpenApiResult writes ifGuest only when it is nonzero.
     */
    public void setIfGuest(int ifGuest) {
        this.ifGuest = ifGuest;
    }

    public void setIsCompliance(String isCompliance) {
        this.isCompliance = isCompliance;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMemoryRate(double memoryRate) {
        this.memoryRate = memoryRate;
    }

    public double getAssessSpeed() {
        return assessSpeed;
    }

    public void setMinSpeed(double minSpeed) {
        this.minSpeed = minSpeed;
    }

    public int getAssessQuality() {
        return assessquality;
    }

    /**
     * toOpenApiResult casts other to String, so a value stored here must be a String or null.
     */
    public void setOther(Object other) {
        this.other = other;
    }

    public JsonObject getAuthInfo() {
        // Returns the stored object itself, so edits made through it change this bean and any
        // later toOpenApiResult output.
        return authInfo;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * This must read in exactly the order writeToParcel writes. Moving or adding a field on one
     * side only shifts every later value. other, isCompliance, authInfo, provinceName, id,
     * ifGuest, broadbandAccount, clientIp and cityName are not parcelled, so after a round trip
     * they keep their initial values, e.g. ifGuest comes back as 0 and authInfo as a new JsonObject.
     */
    public SpeedTestResultBean(Parcel in) {
        minSpeed = in.readDouble();
        maxSpeed = in.readDouble();
        avgSpeed = in.readDouble();
        // readString returns null where writeString wrote null, so a null speedTestResult keeps
        // its meaning after the round trip.
        speedTestResult = in.readString();
        testState = in.readInt();
        currentSpeedTestMethod = in.readInt();
        currentSpeed = in.readDouble();
        bandwidth = in.readDouble();
        downMinSpeed = in.readDouble();
        downPeakSpeed = in.readDouble();
        downAvgSpeed = in.readDouble();
        downloadBandWidth = in.readString();
        downloadSpeed = in.readString();
        uploadBandWidth = in.readString();
        uploadSpeed = in.readString();
        upAvgSpeed = in.readDouble();
        upPeakSpeed = in.readDouble();
        upMinSpeed = in.readDouble();
        cpuRate = in.readDouble();
        memoryRate = in.readDouble();
        assessSpeed = in.readDouble();
        assessquality = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild beans from a Parcel; newArray returns an
     * array of the given size filled with nulls.
     */
    public static final Creator<SpeedTestResultBean> CREATOR = new Creator<SpeedTestResultBean>() {
        @Override
        public SpeedTestResultBean createFromParcel(Parcel in) {
            return new SpeedTestResultBean(in);
        }

        @Override
        public SpeedTestResultBean[] newArray(int size) {
            return new SpeedTestResultBean[size];
        }
    };

    public double getAvgSpeed() {
        return avgSpeed;
    }

    /**
     * Any non-null value makes toOpenApiResult return it unchanged and ignore every other field.
     */
    public void setSpeedTestResult(String speedTestResult) {
        this.speedTestResult = speedTestResult;
    }

    public double getBandwidth() {
        return bandwidth;
    }

    /**
     * testState is parcelled and printed by toString but never written by toOpenApiResult.
     */
    public void setTestState(int testState) {
        this.testState = testState;
    }

    public String getBroadbandAccount() {
        return broadbandAccount;
    }

    public void setUpAvgSpeed(double upAvgSpeed) {
        this.upAvgSpeed = upAvgSpeed;
    }

    public String getCityName() {
        return cityName;
    }

    public void setUpMinSpeed(double upMinSpeed) {
        this.upMinSpeed = upMinSpeed;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setUpPeakSpeed(double upPeakSpeed) {
        this.upPeakSpeed = upPeakSpeed;
    }

    public double getCpuRate() {
        return cpuRate;
    }

    public void setUploadBandWidth(String uploadBandWidth) {
        this.uploadBandWidth = uploadBandWidth;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public int getCurrentSpeedTestMethod() {
        return currentSpeedTestMethod;
    }

    /**
     * 拨测方法为 2 时把平均/最小/最大速度移到上传字段，否则移到下载字段，并将原值清零
     */
    public SpeedTestResultBean normalize(SpeedTestResultBean result)
    {
        // Only nonzero values move, and a zero source leaves its target untouched. Example: method
        // 2 with avg 40, min 0, max 90 gives upAvgSpeed 40 and upPeakSpeed 90, leaves upMinSpeed
        // as it was, and ends with avg, min and max all 0.
        if (2 == result.getCurrentSpeedTestMethod() )
        {
            if ( 0 != result.getAvgSpeed() )
            {
                result.setUpAvgSpeed(result.getAvgSpeed());
                result.setAvgSpeed(0);
            }
            if ( 0 != result.getMinSpeed() )
            {
                result.setUpMinSpeed(result.getMinSpeed());
                result.setMinSpeed(0);
            }
            if ( 0 != result.getMaxSpeed() )
            {
                result.setUpPeakSpeed(result.getMaxSpeed());
                result.setMaxSpeed(0);
            }
        }
        else
        {
            // Any method other than 2, including the default 0, takes this branch.
            if ( 0 != result.getAvgSpeed() )
            {
                result.setDownAvgSpeed(result.getAvgSpeed());
                result.setAvgSpeed(0);
            }
            if ( 0 != result.getMinSpeed() )
            {
                result.setDownMinSpeed(result.getMinSpeed());
                result.setMinSpeed(0);
            }
            if ( 0 != result.getMaxSpeed() )
            {
                result.setDownPeakSpeed(result.getMaxSpeed());
                result.setMaxSpeed(0);
            }

        }
        // The same object passed in is returned, so the caller's reference already holds the moved
        // values.
        return result;
    }

    public double getDownAvgSpeed() {
        return downAvgSpeed;
    }

    /**
     * Reads only the bean argument; fields of this are not used.
     */
    public SpeedTestOpenApi.SpeedTestResult toOpenApiResult(SpeedTestResultBean bean) {
        SpeedTestOpenApi.SpeedTestResult result = new SpeedTestOpenApi.SpeedTestResult();
        String s = bean.speedTestResult;
        // A non-null speedTestResult is used as the whole result, and no other field is looked at.
        if (null != s) {
            result.speedResult = s;
        } else {
            JsonObject jo = new JsonObject();
            int i = bean.currentSpeedTestMethod;
            // Numbers are written only when nonzero, so a measured 0 looks the same as an unset
            // field. Example: currentSpeed 12.5, bandwidth 0 and downAvgSpeed 8 produce
            // currentSpeed 12.5 and downAvgSpeed 8.0 keys and no bandwidth key. Keys follow the
            // order of these checks, which JsonObject keeps when converted to a string.
            if (0 != i) {
                jo.addProperty("currentSpeedTestMethod", i);
            }
            double v = bean.currentSpeed;
            if (0d != v) {
                jo.addProperty("currentSpeed", v);
            }
            v = bean.bandwidth;
            if (0d != v) {
                jo.addProperty("bandwidth", v);
            }
            v = bean.downMinSpeed;
            if (0d != v) {
                jo.addProperty("downMinSpeed", v);
            }
            v = bean.downPeakSpeed;
            if (0d != v) {
                jo.addProperty("downPeakSpeed", v);
            }
            v = bean.downAvgSpeed;
            if (0d != v) {
                jo.addProperty("downAvgSpeed", v);
            }
            v = bean.upAvgSpeed;
            if (0d != v) {
                jo.addProperty("upAvgSpeed", v);
            }
            v = bean.upPeakSpeed;
            if (0d != v) {
                jo.addProperty("upPeakSpeed", v);
            }
            v = bean.upMinSpeed;
            if (0d != v) {
                jo.addProperty("upMinSpeed", v);
            }
            v = bean.cpuRate;
            if (0d != v) {
                jo.addProperty("cpuRate", v);
            }
            v = bean.memoryRate;
            if (0d != v) {
                jo.addProperty("memoryRate", v);
            }
            v = bean.assessSpeed;
            if (0d != v) {
                jo.addProperty("assessSpeed", v);
            }
            i = bean.ifGuest;
            if (0 != i) {
                jo.addProperty("ifGuest", i);
            }

            // Strings are checked only for null, so empty ones are still passed to jo.addProperty.
            s = bean.downloadSpeed;
            if (null != s) {
                jo.addProperty("downloadSpeed", s);
            }
            s = bean.downloadBandWidth;
            if (null != s) {
                jo.addProperty("downloadBandWidth", s);
            }
            s = bean.uploadBandWidth;
            if (null != s) {
                jo.addProperty("uploadBandWidth", s);
            }
            s = bean.uploadSpeed;
            if (null != s) {
                jo.addProperty("uploadSpeed", s);
            }
            s = bean.isCompliance;
            if (null != s) {
                jo.addProperty("isCompliance", s);
            }
            s = bean.id;
            if (null != s) {
                jo.addProperty("id", s);
            }
            // authInfo is nested as an object, not a string; the default new JsonObject appears as
            // an empty object.
            JsonObject tempJe = bean.authInfo;
            if (null != tempJe) {
                jo.add("authInfo", tempJe);
            }
            s = bean.provinceName;
            if (null != s) {
                jo.addProperty("provinceName", s);
            }
            s = bean.broadbandAccount;
            if (null != s) {
                jo.addProperty("broadbandAccount", s);
            }

            // other must be null or a String here; any other type makes the cast throw
            // ClassCastException.
            String ss = (String) bean.other;
            if (null != ss) {
                jo.addProperty("other", ss);
            }
            // 测试是否达标标识
            i = bean.assessquality;
            // Any value other than -11, such as 1, is written as the string 1 rather than as a
            // number.
            if (-11 != i) {
                jo.addProperty("assessquality", i + "");
            }

            s = bean.clientIp;
            if (null != s) {
                jo.addProperty("clientIp", s);
            }
            s = bean.cityName;
            if (null != s) {
                jo.addProperty("cityName", s);
            }

            // This branch runs only when speedTestResult is null, so that field never appears in
            // the JSON; minSpeed, maxSpeed, avgSpeed and testState are left out as well.
            result.speedResult = jo.toString();
        }
        return result;
    }




    public double getDownMinSpeed() {
        return downMinSpeed;
    }

    public double getDownPeakSpeed() {
        return downPeakSpeed;
    }

    public String getDownloadBandWidth() {
        return downloadBandWidth;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getId() {
        return id;
    }

    public int getIfGuest() {
        return ifGuest;
    }

    public String getIsCompliance() {
        return isCompliance;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getMemoryRate() {
        return memoryRate;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public Object getOther() {
        return other;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getSpeedTestResult() {
        return speedTestResult;
    }

    public int getTestState() {
        return testState;
    }

    @Override
    public String toString() {
        // Prints every field except assessquality, with the lower-case labels minspeed, maxspeed
        // and avgspeed for the first three.
        return "SpeedTestResultBean{" +
                "minspeed=" + minSpeed +
                ", maxspeed=" + maxSpeed +
                ", avgspeed=" + avgSpeed +
                ", speedTestResult='" + speedTestResult + '\'' +
                ", testState=" + testState +
                ", currentSpeedTestMethod=" + currentSpeedTestMethod +
                ", currentSpeed=" + currentSpeed +
                ", bandwidth=" + bandwidth +
                ", downMinSpeed=" + downMinSpeed +
                ", downPeakSpeed=" + downPeakSpeed +
                ", downAvgSpeed=" + downAvgSpeed +
                ", downloadBandWidth='" + downloadBandWidth + '\'' +
                ", downloadSpeed='" + downloadSpeed + '\'' +
                ", uploadBandWidth='" + uploadBandWidth + '\'' +
                ", uploadSpeed='" + uploadSpeed + '\'' +
                ", upAvgSpeed=" + upAvgSpeed +
                ", upPeakSpeed=" + upPeakSpeed +
                ", upMinSpeed=" + upMinSpeed +
                ", cpuRate=" + cpuRate +
                ", memoryRate=" + memoryRate +
                ", assessSpeed=" + assessSpeed +
                ", other=" + other +
                ", isCompliance='" + isCompliance + '\'' +
                ", id='" + id + '\'' +
                ", authInfo='" + authInfo + '\'' +
                ", provinceName='" + provinceName + '\'' +
                ", ifGuest=" + ifGuest +
                ", broadbandAccount='" + broadbandAccount + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", cityName='" + cityName + '\'' +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 14 doubles, 5 strings and 3 ints. A Parcel stores no field names, so each
        // position must be read back with the same type by the constructor.
        dest.writeDouble(minSpeed);
        dest.writeDouble(maxSpeed);
        dest.writeDouble(avgSpeed);
        // writeString accepts null, which keeps the null that toOpenApiResult checks for.
        dest.writeString(speedTestResult);
        dest.writeInt(testState);
        dest.writeInt(currentSpeedTestMethod);
        dest.writeDouble(currentSpeed);
        dest.writeDouble(bandwidth);
        dest.writeDouble(downMinSpeed);
        dest.writeDouble(downPeakSpeed);
        dest.writeDouble(downAvgSpeed);
        dest.writeString(downloadBandWidth);
        dest.writeString(downloadSpeed);
        dest.writeString(uploadBandWidth);
        dest.writeString(uploadSpeed);
        dest.writeDouble(upAvgSpeed);
        dest.writeDouble(upPeakSpeed);
        dest.writeDouble(upMinSpeed);
        dest.writeDouble(cpuRate);
        dest.writeDouble(memoryRate);
        dest.writeDouble(assessSpeed);
        // A bean still at -11 arrives on the other side with assessquality unset.
        dest.writeInt(assessquality);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled data holds no file descriptors.
        return 0;
    }
}
