/*
 * Persists the chosen area code and operator as one ORMLite row in tb_areaCodeInfo. Both are
 * stored as enum names and default to Common and CTCC.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.ConfigBean;

/**
 * 地区编码信息
 * */
@DatabaseTable(tableName = "tb_areaCodeInfo")
public final class AreaCodeInfo extends ConfigBean {

    /**
     * ENUM_STRING stores the constant name, such as YunNan, not its code string 5300.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public AreaCode areaCode = AreaCode.Common;

    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING)
    public Operator operator = Operator.CTCC;

    public AreaCode getAreaCode() {
        return areaCode;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setAreaCode(AreaCode areaCode) {
        this.areaCode = areaCode;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public String toString() {
        // Uses name(), so an info holding YunNan prints areaCode=YunNan, whereas AreaCode.toString
        // would give 5300.
        return "AreaCodeInfo{" +
                "areaCode=" + areaCode.name() +
                ", operator=" + operator.name() +
                '}';
    }

    public enum AreaCode {
        None("0000"),
        Common("9999"),
        YunNan("5300"),
        HeBei("1300"),
        JiLin("2200"),
        SiChuan("5100"),
        HuNan("4300");
        /**
         * Each constant's constructor overwrites this initial value with its own code string.
         */
        public String areaCode = "0000";

        AreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        @Override
        public String toString() {
            // Returns the code rather than the name, so concatenating HeBei into a string yields
            // 1300.
            return areaCode;
        }
    }

    public enum Operator {
        CTCC, CUCC, CMCC
    }
}
