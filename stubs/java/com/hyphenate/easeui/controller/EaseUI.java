package com.hyphenate.easeui.controller;

import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for the EaseUI module's EaseUI: holds the app's chat notification settings.
 */
public class EaseUI {

    private static final EaseUI instance = new EaseUI();

    private EaseSettingsProvider settingsProvider;

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return instance;
    }

    public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    /**
     * The app's answers to whether a new message may be notified, sound and vibrate.
     */
    public interface EaseSettingsProvider {

        boolean isMsgNotifyAllowed(EMMessage message);

        boolean isMsgSoundAllowed(EMMessage message);

        boolean isMsgVibrateAllowed(EMMessage message);

        boolean isSpeakerOpened();
    }
}
