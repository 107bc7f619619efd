/*
 * Implements NetflixMessaging with no members of its own, so an instance holds no state.
 */
package com.netflix.nfgsdk.internal.d;

import com.netflix.android.api.msg.NetflixMessaging;
import com.netflix.nfgsdk.internal.InternalSdk;

/**
 * The game's messaging. The SDK hands it out; nothing calls into it yet.
 */
public final class MessagingImpl implements NetflixMessaging {
    public MessagingImpl(InternalSdk netflixSdk) {
    }
}
