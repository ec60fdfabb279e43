package com.torromex.clickercore.controller.fragments;

/**
 * Achievements page of the stats panel, opened by MainActivity's stats tab bar. Its content is
 * not written yet.
 */
public class AchievementsFragment extends BaseFragment {
}
