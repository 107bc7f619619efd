// Stand-in for the games SDK's public messaging API: the SDK part hands it out and calls none of its members.
package com.netflix.android.api.msg;

public interface NetflixMessaging {
}
