// Stand-in for Simple Voice Chat's VoicechatApi, not the real API: handed to a plugin's initialize.
package de.maxhenkel.voicechat.api;

public class VoicechatApi {
}
