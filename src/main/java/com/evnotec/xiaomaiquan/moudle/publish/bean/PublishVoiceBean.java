/*
 * Serializable holder for a voice path, a music path and the 0-to-1 volume of each.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.Serializable;

public class PublishVoiceBean implements Serializable {

    public String voicePath;
    public String musicPath;
    public float musicVolume;
    public float voiceVolume;

}
