// Stand-in for the Umeng social SDK (com.umeng.socialize), which can't be had here.
package com.umeng.socialize.bean;

/** What a share was about: only the text here. */
public class SocializeEntity {
    public final String content;

    public SocializeEntity(String content) {
        this.content = content;
    }
}
