package com.ralvivan;

import java.lang.reflect.Field;

/**
 * 属性名称转换接口（反射）
 *
 */
public interface FieldNameResolver {

    /**
     * 解析成员属性到Json字符串名的转换
     *
     * @param f 属性元数据
     * @return Json字符串名
     */
    public String resolveName(Field f);
}
