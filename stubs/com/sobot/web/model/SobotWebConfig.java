/*
 * Stand-in for the Sobot web customer-service SDK (com.sobot.web), written for this project: the look of
 * its web pages (navigation and bottom bar, colours as ARGB).
 */
package com.sobot.web.model;

public class SobotWebConfig {
    private boolean showNav = true;
    private boolean showBottomBar = true;
    private int navBgColor;
    private int navTextColor;
    private int bottomBarBgColor;
    private int bottomBarTextColor;

    public SobotWebConfig setShowNav(boolean showNav) {
        this.showNav = showNav;
        return this;
    }

    public SobotWebConfig setShowBottomBar(boolean showBottomBar) {
        this.showBottomBar = showBottomBar;
        return this;
    }

    public SobotWebConfig setNavBgColor(int navBgColor) {
        this.navBgColor = navBgColor;
        return this;
    }

    public SobotWebConfig setNavTextColor(int navTextColor) {
        this.navTextColor = navTextColor;
        return this;
    }

    public SobotWebConfig setBottomBarBgColor(int bottomBarBgColor) {
        this.bottomBarBgColor = bottomBarBgColor;
        return this;
    }

    public SobotWebConfig setBottomBarTextColor(int bottomBarTextColor) {
        this.bottomBarTextColor = bottomBarTextColor;
        return this;
    }
}
