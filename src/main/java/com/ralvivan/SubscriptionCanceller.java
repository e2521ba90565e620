/*
 * Holds one Subscription; accept, the hook this class supplies to ReferenceHolder, cancels
 * whatever subscription it is given.
 */
package com.ralvivan;

/**
 * 持有一个订阅，在释放时取消该订阅
 */
public final class SubscriptionCanceller
        extends ReferenceHolder<Subscription>
{
    public static final long serialVersionUID = -707001650852963139L;

    /**
     * 构造函数
     *
     * @param disposables 被持有的订阅
     */
    public SubscriptionCanceller(Subscription disposables)
    {
        super(disposables);
    }

    @Override
    public void accept(@NonNull2 Subscription subscription)
    {
        subscription.cancel();
    }
}
