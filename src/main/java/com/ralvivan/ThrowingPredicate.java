package com.ralvivan;

/**
 * 布尔型谓词行为接口
 *
 * @param <T> 谓词主体类型
 */
public interface ThrowingPredicate<T> {

    /**
     * 测试谓词是否成立
     *
     * @param t 谓词主体
     * @return true 表示谓词成立， false 表示谓词不成立
     * @throws Exception 异常
     */
    boolean test(@NonNull2 T t) throws Exception;

}
