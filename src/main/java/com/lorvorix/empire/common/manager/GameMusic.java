/*
 * Wraps the MusicManager singleton with named methods for the game's background themes and sound
 * effects. The first getInstance copies the stored sound and music switches from AccountStorage
 * into MusicManager. Later storage changes do not reach MusicManager through this class, because
 * only the constructor reads them. loadSoundInBackGround preloads every effect resource that the
 * play methods below use, on a new thread. Theme methods load a raw resource, then play it, and
 * effect methods call playSound with the resource id and 0.
 */
package com.lorvorix.empire.common.manager;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.util.AccountStorage;

public class GameMusic {
    private static GameMusic instance;

    /**
     * Lazily creates the single instance, so the AccountStorage read in the constructor happens on
     * the first call only.
     */
    public static GameMusic getInstance() {
        if (instance == null) {
            instance = new GameMusic();
        }

        return instance;
    }

    /**
     * Private, so the switch copy below runs once per process, at the first getInstance.
     */
    private GameMusic() {
        // 初始化isPlayingMusic and isPlayingSound

        boolean soundEnabled = AccountStorage.getInstance()
                .getSoundStatus();
        boolean musicEnabled = AccountStorage.getInstance()
                .getMusicStatus();

        MusicManager.getInstance().setPlaying(soundEnabled);
        MusicManager.getInstance().setPlayingMusic(musicEnabled);
    }

    /**
     * Static and independent of the singleton, so it can run before getInstance. The caller
     * returns at once while the effects are added on the new thread.
     */
    public static void loadSoundInBackGround() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().addSound(R.raw.m_battle_lose);
                MusicManager.getInstance().addSound(R.raw.m_battle_win);

                MusicManager.getInstance().addSound(R.raw.sfx_barrack);
                MusicManager.getInstance().addSound(R.raw.sfx_battle_hurt);
                MusicManager.getInstance().addSound(R.raw.sfx_city_iron);
                MusicManager.getInstance().addSound(R.raw.sfx_city_market);
                MusicManager.getInstance().addSound(R.raw.sfx_city_wood);
                MusicManager.getInstance().addSound(R.raw.sfx_achievement);
                MusicManager.getInstance().addSound(R.raw.sfx_click_button);
                MusicManager.getInstance().addSound(R.raw.sfx_city_farm);

                MusicManager.getInstance().addSound(R.raw.sfx_city_stone);
                MusicManager.getInstance().addSound(R.raw.sfx_city_tower);
                MusicManager.getInstance().addSound(R.raw.sfx_city_tech);
                MusicManager.getInstance().addSound(R.raw.sfx_city_arena);

                // Effect ids added here match the ids passed to playSound below; for example,
                // playBossFire uses this one.
                MusicManager.getInstance().addSound(R.raw.boss_fire);

                MusicManager.getInstance().addSound(R.raw.sfx_city_city);

                MusicManager.getInstance().addSound(R.raw.sfx_warehouse);
                MusicManager.getInstance().addSound(R.raw.sfx_city_lottery);
                MusicManager.getInstance().addSound(R.raw.sfx_tech_upgrade);
                MusicManager.getInstance().addSound(R.raw.sfx_city_wall);
                MusicManager.getInstance().addSound(R.raw.sfx_close_back);
            }
        }).start();

    }

    /**
     * Plays whichever theme was last loaded, looping, without loading a new one.
     */
    public void playBgMusic() {
        MusicManager.getInstance().playThemeSong(true);
    }

    public void pauseBgMusic() {
        MusicManager.getInstance().pauseThemeSong();
    }

    /**
     * startMusic and pauseMusic act on MusicManager's music state, apart from the theme song
     * methods above.
     */
    public void playMusic() {
        MusicManager.getInstance().startMusic();
    }

    public void pauseMusic() {
        MusicManager.getInstance().pauseMusic();
    }

    public void playSound() {
        MusicManager.getInstance().playSound();
    }

    public void pauseSound() {
        MusicManager.getInstance().pauseSound();
    }

    /**
     * Loads the city theme before playing it, so the previous theme is replaced rather than
     * resumed.
     */
    public void playMainCtiyMusic() {
        MusicManager.getInstance().loadThemeSong(R.raw.m_city);
        MusicManager.getInstance().playThemeSong(true);
    }

    /**
     * Same load-then-play pattern as playMainCtiyMusic, using the field theme.
     */
    public void playMapMusic() {
        MusicManager.getInstance().loadThemeSong(R.raw.m_field);
        MusicManager.getInstance().playThemeSong(true);
    }

    /**
     * The only theme method that passes the caller's loop flag through; the others always loop.
     */
    public void playLogoBgMusic(boolean loop) {
        MusicManager.getInstance().loadThemeSong(R.raw.sfx_logo_loading);
        MusicManager.getInstance().playThemeSong(loop);
    }

    /**
     * Loads and loops the first battle theme.
     */
    public void playBattleBgMusic1() {
        MusicManager.getInstance().loadThemeSong(R.raw.m_battle_1);
        MusicManager.getInstance().playThemeSong(true);
    }

    /**
     * Plays the achievement effect, the same resource that the achievement sound uses.
     */
    public void playLotter() {
        MusicManager.getInstance().playSound(R.raw.sfx_achievement, 0);
    }

    public void playMBattleLose() {
        MusicManager.getInstance().playSound(R.raw.m_battle_lose, 0); // 战斗失败
    }

    public void playMBattleWin() {
        MusicManager.getInstance().playSound(R.raw.m_battle_win, 0); // 战斗成功
    }

    /**
     * Effect methods from here down each pass a fixed resource id and 0 to playSound, and none of
     * them loads a theme.
     */
    public void playButtonClick() {
        MusicManager.getInstance().playSound(R.raw.sfx_click_button, 0);
    }

    public void playSfxBarrack() {
        MusicManager.getInstance().playSound(R.raw.sfx_barrack, 0);
    }

    public void playSfxBattleHurt() {// 受到攻击
        MusicManager.getInstance().playSound(R.raw.sfx_battle_hurt, 0);
    }

    public void playSfxCityIron() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_iron, 0);
    }

    public void playSfxCityStone() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_stone, 0);
    }

    public void playSfxCityFarm() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_farm, 0);
    }

    public void playSfxCityMarket() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_market, 0);
    }

    public void playSfxCityWood() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_wood, 0);
    }

    public void playSfxCityArena() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_arena, 0);
    }

    public void playSfxCity() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_city, 0);
    }

    public void playSfxCityTech() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_tech, 0);
    }

    public void playSfxCityTower() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_tower, 0);
    }

    public void playBossFire() {
        MusicManager.getInstance().playSound(R.raw.boss_fire, 0);
    }

    public void playCityLottery() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_lottery, 0);
    }

    public void playCityWarehouse() {
        MusicManager.getInstance().playSound(R.raw.sfx_warehouse, 0);
    }

    public void playCityWall() {
        MusicManager.getInstance().playSound(R.raw.sfx_city_wall, 0);
    }

    public void playTechUpgrade() {
        MusicManager.getInstance().playSound(R.raw.sfx_tech_upgrade, 0);
    }

    public void playColseBack() { // 关闭按钮
        MusicManager.getInstance().playSound(R.raw.sfx_close_back, 0);
    }
}
