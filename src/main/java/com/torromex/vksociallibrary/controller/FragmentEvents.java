package com.torromex.vksociallibrary.controller;

/**
 * Requests the VK screens send to VkSocialActivity. Each constant carries its own state: an
 * optional payload and whether the last emission has already been handled (opened).
 */
public enum FragmentEvents {
    OPEN_FRAGMENT_GROUPS,
    LOG_IN,
    /** Payload: the Long id of the group to join after login. */
    JOIN_GROUP_WITHOUT_LOG_IN,
    /** Payload: the String link to open. */
    OPEN_LINK,
    CLOSE_VK_BASE,
    LOG_OUT;

    private boolean opened;
    private Object object;

    public boolean isOpened() {
        return opened;
    }

    /**
     * Marks the last emission as handled.
     */
    public void open() {
        opened = true;
    }

    /**
     * Arms the event for a new emission with the given payload.
     */
    public void close(Object object) {
        this.object = object;
        opened = false;
    }

    public Object getObject() {
        return object;
    }
}
