/*
 * Checks that JsonMapper honours Gson's SerializedName annotations in both directions. Fields are
 * written under the annotated name and read from it, and alternate names are accepted on input
 * only. DeviceInfo2 and RemoteScanApBean supply the model classes, and SpeedSample is a local one.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.wifiboxassistant.bean.RemoteScanApBean;

import org.junit.Test;

public class JsonMapperTest {

    static class SpeedSample {
        /**
         * Reading accepts either spelling, but writing uses value; the last test relies on that
         * split.
         */
        @SerializedName(alternate = {"currentspeed"}, value = "currentSpeed")
        public double currentSpeed;
    }

    @Test
    public void fieldsAreWrittenUnderTheirAnnotatedNames() {
        BoxCommand.DeviceInfo2 info = new BoxCommand.DeviceInfo2();
        info.setVersion("1.2");
        String json = JsonMapper.toJson(info);
        assertTrue(json, json.contains("\"ver\":\"1.2\""));
        // Once the field is renamed to ver, the Java field name must not appear in the output.
        assertFalse(json, json.contains("version"));
    }

    @Test
    public void fieldsAreReadFromTheirAnnotatedNames() {
        BoxCommand.DeviceInfo2 info = JsonMapper.fromJson("{\"ver\":\"2.0\",\"regionNo\":\"310000\"}", BoxCommand.DeviceInfo2.class);
        assertEquals("2.0", info.getVersion());
        assertEquals("310000", info.getRegionNo());

        RemoteScanApBean scan = JsonMapper.fromJson(
                "{\"apNumber\":1,\"data\":[{\"apEssid\":\"lab\",\"apLinked\":1}]}", RemoteScanApBean.class);
        assertEquals(1, scan.getApNumber());
        // dataList and its essid and linked fields are filled from the JSON keys data, apEssid and
        // apLinked.
        assertEquals("lab", scan.dataList.get(0).essid);
        assertEquals(1, scan.dataList.get(0).linked);
    }

    @Test
    public void alternateNamesAreReadButTheValueNameIsWritten() {
        assertEquals(3.5, JsonMapper.fromJson("{\"currentspeed\":3.5}", SpeedSample.class).currentSpeed, 0);
        assertEquals(4.5, JsonMapper.fromJson("{\"currentSpeed\":4.5}", SpeedSample.class).currentSpeed, 0);
        SpeedSample s = new SpeedSample();
        s.currentSpeed = 1;
        // A double field is written with a fractional part, so 1 comes out as 1.0.
        assertEquals("{\"currentSpeed\":1.0}", JsonMapper.toJson(s));
    }
}
