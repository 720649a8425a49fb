/*
 * Stand-in for Umeng update's UmengUpdateListener; not the real library.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 has update (response set), 1 no update, 3 time out. */
    void onUpdateReturned(int updateStatus, UpdateResponse response);
}
