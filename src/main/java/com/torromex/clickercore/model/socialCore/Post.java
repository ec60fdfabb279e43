/*
 * Immutable bundle of post content; SocialVk.post reads only message, which may be null, and
 * vkImageUrl from it.
 */
package com.torromex.clickercore.model.socialCore;

public class Post {
    public final String title;
    public final String message;

    public final String fbImageUrl;
    public final String vkImageUrl;

    public final String link;

    public Post(String title, String message, String fbImageUrl, String vkImageUrl, String link) {
        this.title = title;
        this.message = message;
        this.fbImageUrl = fbImageUrl;
        this.vkImageUrl = vkImageUrl;
        this.link = link;
    }
}
