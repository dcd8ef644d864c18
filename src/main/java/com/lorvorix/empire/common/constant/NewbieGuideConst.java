/*
 * Holds the string keys for a newbie guide. The top-level constants name UI elements, Stage names
 * the guide's phases, State names the steps within the guide, and Action names the events that
 * move the guide along. There are no methods or instance state; each field is a public static
 * final String literal. Because these are compile-time constants, Java copies the literal into any
 * class that uses them, so changing a value means recompiling those classes.
 */
package com.lorvorix.empire.common.constant;

public class NewbieGuideConst
{
	// 命名规范，依次从细节到总体。
	public static final String		FIRST_HERO_CARD = "FIRST_HERO_CARD";// 第一张武将卡
	public static final String		SECOND_HERO_CARD = "SECOND_HERO_CARD";// 第二张武将卡
	public static final String		LIST_ITEM = "LIST_ITEM";			// 列表项，比如信息列表
	public static final String		SCROLLBAR = "SCROLLBAR";			// 滚轴栏，比如信息列表
	public static final String		TASK = "TASK";						// 任务对话框
	public static final String		TASK_TARGET = "TASK_TARGET";		// 任务目标文本
	public static final String		GENERAL_PANEL = "GENERAL_PANEL";	// 武将面板
	public static final String		CONFIRM_BTN = "CONFIRM_BTN";		// 确定按钮
	public static final String		TRAINING_BTN = "TRAINING_BTN";// 点将台-训练按钮
	public static final String		F_TRAINING_BTN = "F_TRAINING_BTN";// 点将台-立即训练按钮
    public static final String      UPGRADE_BTN = "UPGRADE_BTN";      // 升级按钮
    public static final String      REWARD_BTN = "REWARD_BTN";        // 领取奖励按钮
    public static final String      ENTER_BTN = "ENTER_BTN";          // 进入按钮
    public static final String      CHALLENGE_BTN = "CHALLENGE_BTN";  // 开始出战按钮
    public static final String      UPGRADE_TEXT = "UPGRADE_TEXT";    // 建筑升级中的提示文本
    public static final String      LOTTERIES = "LOTTERIES";          // 抽奖界面
    public static final String      LOTTERY = "LOTTERY";              // 抽奖卡片
    public static final String      LOTTERY_BTN = "LOTTERY_BTN";      // 立即招募按钮
    
    /**
     * These constants are reached as NewbieGuideConst.Stage.X without creating an instance, even
     * though Stage is not declared static. Every Stage value carries the NB_ prefix, and the value
     * is not always the field name with that prefix added: NEW_BARRACK maps to NB_BARRACK. Compare
     * against the constant rather than a string built from the name.
     */
    public class Stage
    {
    	public static final String  WAREHOUSE = "NB_WAREHOUSE";           // 阶段：仓库
    	public static final String  CROPLAND = "NB_CROPLAND";             // 阶段：农田
    	public static final String  NEW_BARRACK = "NB_BARRACK";           // 阶段：兵营
    	public static final String  TOWER = "NB_TOWER";                   // 阶段：酒馆
    	public static final String  CITYHALL = "NB_CITYHALL";             // 阶段：聚义厅
    }
    
    /**
     * The two-digit prefix on a State value does not identify the step on its own. For example,
     * 10_ is shared by ASK_CLICK_ENTER, ASK_CHANGE_SCR and ASK_UPGRADE, 25_ by FLIPPING_2 and
     * INTRO_LOTTERY, and 28_ by DOING_LOTTERY and LOTTERY_FINISHED. Only the whole string tells
     * states apart. START, FINISH and the WAITING_DR_ values have no prefix at all.
     */
    public class State
    {
        public static final String  NEWBIE_START = "START";    // 初始化
        public static final String  FINISH = "FINISH";         // 结束

        public static final String  READ_INFO_0 = "00_READ_INFO_0";                  // 阅读剧情文本
        public static final String  READ_INFO_1 = "01_READ_INFO_1";                  // 阅读剧情文本
        /**
         * This prefix is 19, while READ_INFO_0 and READ_INFO_1 use 00 and 01, so the prefixes do
         * not follow declaration order.
         */
        public static final String  READ_INFO_2 = "19_READ_INFO_2";
        public static final String  ASK_GET_TASK = "02_ASK_GET_TASK";                // 请求获取任务
        public static final String  ASK_READ_TASK = "03_ASK_READ_TASK";              // 请求阅读任务
        /**
         * The value is shortened to 20_ASK_REE_T, so searching logs for the field name will not
         * find it.
         */
        public static final String  ASK_REENTER_TASK = "20_ASK_REE_T";               // 请求返回
        public static final String  FLIPPING = "04_FLIPPING";                        // 翻动书本
        public static final String  FLIPPING_2 = "25_FLIPPING_2";                    // 翻动书本
        public static final String  AFTER_READ_TASK = "06_AFTER_READ_TASK";          // 阅读任务完成
        public static final String  INTRO_BUILDING = "07_INTRO_BUILDING";            // 建筑介绍
        public static final String  ASK_CLICK_BUILDING = "09_ASK_CLICK_BUILDING";    // 请求点击建筑
        public static final String  ASK_CLICK_ENTER = "10_ASK_CLK_ENTER";            // 请求点击进入按钮
        public static final String  ASK_CHANGE_SCR = "10_ASK_CHANGE_SCR";            // 请求切换屏幕
        public static final String  ASK_UPGRADE = "10_ASK_UPGRADE";                  // 请求升级
        public static final String  ASK_CLICK_TRAINING = "11_ASK_TRAIN";             // 请求点击训练按钮
        public static final String  ASK_CLICK_CHOOSE_GENERAL = "11_ASK_CLICK_CHOOSE_GENERAL";// 请求点击选将按钮
        public static final String  ASK_CHOOSE_FIRST_GENERAL = "12_ASK_CHOOSE_FIRST_GENERAL";// 请求选择第一个将
        public static final String  ASK_CHOOSE_SECOND_GENERAL = "13_ASK_CHOOSE_SECOND_GENERAL";// 请求选择第二个将
        public static final String  ASK_CLICK_CONFIRM = "14_ASK_CLICK_CONFIRM";// 请求点击确定按钮
        public static final String  BEFORE_FIGHT = "15_BEFORE_FIGHT";                // 准备出战
        public static final String  FIGHTING = "16_FIGHTING";                        // 战斗中
        public static final String  BEFORE_LEAVE_BUILDING = "18_BEFORE_LB";          // 离开建筑之前
        public static final String  ASK_GET_REWARD = "21_ASK_GET_REWARD";            // 领取奖励
        public static final String  GETTING_REWARD = "22_GETTING_REWARD";            // 领取奖励中
        public static final String  READ_NEXT_TASK = "23_READ_NEXT_TASK";            // 阅读下一个任务
        public static final String  BEFORE_QUIT = "24_BEFORE_QUIT";
        public static final String  ASK_CLICK_LOTTERY = "26_ASK_CLOTTER";            // 请求点击招募
        public static final String  INTRO_LOTTERY = "25_INTRO_LOTTERY";              // 招募介绍
        public static final String  ASK_DO_LOTTERY = "27_ASK_DO_LOTTERY";            // 请求立即招募
        public static final String  DOING_LOTTERY = "28_DOING_LOTTERY";              // 正在招募
        public static final String  LOTTERY_FINISHED = "28_LOTTERY_FINISHED";
        public static final String  FROM_LOTTER_TO_TASK = "29_FROM_LOTTER_TO_TASK";

        /**
         * This constant is declared apart from the others but shares the 11_ prefix with
         * ASK_CLICK_TRAINING and ASK_CLICK_CHOOSE_GENERAL.
         */
        public static final String  UPGRADING = "11_UPGRADING";                      // 正在升级中

    	/**
    	 * The two training rounds differ only by the digit after 12_. The 12_ prefix is also used
    	 * by WAIT4SVR and ASK_CHOOSE_FIRST_GENERAL.
    	 */
    	public static final String  TRAINING_0 = "12_0TRAINING";      // 正在进行一轮训练中...
    	public static final String  TRAINING_1 = "12_1TRAINING";      // 正在进行二轮训练中...
        public static final String  WAIT4SVR = "12_WAIT4SVR";                        // 等候服务器回应
        // 等等对话框...
        public static final String  WAITING_DIALOG_READY_0 = "WAITING_DR_0";// 等待对话框
        /**
         * The four waiting values differ only in their final digit, and nothing here ties a digit
         * to a particular dialog.
         */
        public static final String  WAITING_DIALOG_READY_1 = "WAITING_DR_1";// 等待对话框
        public static final String  WAITING_DIALOG_READY_2 = "WAITING_DR_2";// 等待对话框
        public static final String  WAITING_DIALOG_READY_3 = "WAITING_DR_3";// 等待对话框
         
    }

    /**
     * Most Action values equal their field names, but some are shortened or spelled differently.
     * SCROLLBAR_GOOD is SCROL_GOOD, ENTER_LOGINPANEL is ENTER_LP, ENTER_BATTLEPANEL is ENTER_BP,
     * and TYPING_FINISHED is TYPEING_FINISHED. Match on the constant, not on a spelling guessed
     * from the name.
     */
    public class Action
    {
    	// 对话框相关.
    	public static final String   DIALOG_SHOWN = "DIALOG_SHOWN";// 对话框已打开, 有没有必要按入栈, 出栈分别计算?
        public static final String   CLICK_TASK = "CLICK_TASK";
        public static final String   CLICK_ENTER = "CLICK_ENTER";// 点击进入用户视图
        public static final String   CLICK_GET_REWARD = "CLICK_GET_REWARD";      // 点击领取奖励按钮
        public static final String   ENTER_TASK_DIALOG = "ENTER_TASK_DIALOG";    // 进入任务对话框
        /**
         * QUIT and QUIT_CLICK carry the same note but are distinct strings, so code checking for
         * one will not match the other.
         */
        public static final String   QUIT = "QUIT";                              // 退出构筑
        public static final String   REWARD_GET = "REWARD_GET";                  // 已领取奖励
    	public static final String   FLIPPER_DONE = "FLIPPER_DONE";
    	public static final String   TYPING_FINISHED = "TYPEING_FINISHED";
    	public static final String   SCROLLBAR_GOOD = "SCROL_GOOD";
    	public static final String   SCROLLBAR_BAD = "SCROL_BAD";
    	public static final String   ENTER_LOGINPANEL = "ENTER_LP";
    	public static final String   ENTER_BATTLEPANEL = "ENTER_BP";
    	public static final String   START_BARRACK = "START_BARRACK";// 正式开始新兵营建筑
        public static final String  START_CITYHALL = "START_CITYHALL";  // 正式开始聚义厅建筑
        public static final String  START_FIGHT = "START_FIGHT";

    	public static final String   START_WAREHOUSE = "START_WAREHOUSE";            // 开始仓库
    	public static final String   START_CROPLAND = "START_CROPLAND";              // 开始农田
    	public static final String   START_TOWER = "START_TOWER";                    // 开始酒馆
        /**
         * The value is START_DO_LOTTER, matching the field name.
         */
        public static final String   START_DO_LOTTER = "START_DO_LOTTER";            // 开始招募
    	public static final String   START_UPGRADE = "START_UPGRADE";
    	public static final String   ENTER_BUILDING = "ENTER_BUILDING";// 进入建筑页面
    	public static final String   ENTER_CHOOSE_GENERAL = "ENTER_CHOOSE_GENERAL";// 进入选择将界面
    	public static final String   PLAY_CLICK = "PLAY_CLICK";// 当我第一次点击进入游戏时.
    	public static final String   FINISH_FIGHT = "FINISH_FIGHT";
    	public static final String   CONFIRM_CLICK = "CONFIRM_CLICK";
    	public static final String   UPGRADE_FINISHED = "UPGRADE_FINISHED";
        /**
         * The value is QUIT_CLICK, separate from QUIT above.
         */
        public static final String   QUIT_CLICK = "QUIT_CLICK";                      // 退出构筑
    	public static final String   TICK_FINISHED = "TICK_FINISHED";// 已计时完成
        public static final String   HEROCARD_ON = "HEROCARD_ON";
        public static final String   NEWBIE_LAYER_CLK = "NEWBIE_LAYER_CLK";          // 点击构筑层

    }
}
