/*
 * Stand-in for the Facebook Android SDK 4.x, written for this project: the sharer and the result
 * of a share.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
