/*
 * Runs a whole phone game on one full-screen canvas. A loop thread requests a repaint about every
 * 100 ms. Paint either draws the menu and text screens through drawState or, once inGame is set,
 * the play screens through drawGame. keyPressed changes the state field and the shared counters
 * that those draw methods advance one step per paint. Exploration walks the hero over a TileMap
 * and starts battles on fixed tiles or on random rolls; battles put the player in the left three
 * columns of a 6 by 3 grid and enemies in the right three. Images load on first use and are freed
 * on state changes, and progress is saved one field at a time through SaveStore.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

//Runnable 接口使主类实现在一个无限循环中运行的线程，用于动画动态展示
public class GameScreen extends FullCanvas implements Runnable, Anchor {

    /**
     * Values of the state field, which drawState, drawGame and keyPressed all switch on. setState
     * also loads or frees the images each state needs, but a few places assign state directly and
     * so skip that loading.
     */
    public static final int STATE_LOGO = 100;//进入游戏
    public static final int STATE_SPLASH = 101;//绘制片头画面
    public static final int STATE_MAIN_MENU = 102;//进入主菜单
    public static final int STATE_GAME = 103;//进入游戏
    public static final int STATE_PAUSE_MENU = 104;//绘制暂停菜单
    public static final int STATE_OPTIONS = 105;//显示选项菜单
    public static final int STATE_ABOUT = 107;//关于
    public static final int STATE_SKILL = 111;//技能界面
    public static final int STATE_MAP = 112;//地图菜单
    public static final int STATE_TRANSITION = 113;//过渡场景
    public static final int STATE_LOADING = 114;//加载游戏
    public static final int STATE_INTRO_TEXT = 115;//故事情节
    public static final int STATE_HELP_TEXT = 116;//游戏玩法
    public static final int STATE_CONTROLS_TEXT = 117;//按键信息
    public static final int STATE_NO_SAVE = 150;//记录丢失

    /**
     * The direction and fire values equal the MIDP game action codes that getGameAction returns
     * (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8). That lets them share one switch with the raw digit
     * key codes that mapKey passes through unchanged.
     */
    public static final int KEY_ENTER = 10;
    public static final int KEY_UP = 1;//游戏动作：上
    public static final int KEY_DOWN = 6;//游戏动作：下
    public static final int KEY_LEFT = 2;//游戏动作：左
    public static final int KEY_RIGHT = 5;//游戏动作：右
    public static final int KEY_FIRE = 8;//游戏动作：确定
    /**
     * mapKey returns these raw soft key codes as they are, so they reach keyPressed as negative
     * values that no game action uses.
     */
    public static final int SOFT_KEY_LEFT = -6;//左软键的键码
    public static final int SOFT_KEY_RIGHT = -7;//右软键的键码

    /**
     * Starts at STATE_LOGO. drawState then steps through the logos and the splash by itself,
     * without any key.
     */
    private int state = STATE_LOGO;
    private MIDlet midlet;
    /**
     * Created by startNewGame, startChapter or loadStage. Exploration, the map view and the kulou
     * markers shift everything by its offsetX and offsetY, and canStep reads TileMap.tiles.
     */
    TileMap map = null;//地图
    public boolean active = true;
    public String[] menuItems = new String[6];
    public String[] helpItems = new String[4];
    public String[] optionItems = new String[2];
    public RecordStore recordStore = null;
    public String recordName = null;
    public String recordKey = null;

    public int[] itemCounts = new int[10];
    public String[] itemNames = new String[10];


    Image[] logoImages = new Image[2]; //Logo图片
    Image splashImage;//启动屏幕图片
    Sprite playerSprite;//player精灵

    /**
     * Slots follow imageNames by index. loadImage fills a slot on first use, and many places set
     * slots back to null to free memory, so every drawing path calls loadImage before it reads a
     * slot.
     */
    Image[] images = new Image[45]; //存储所有图片的数组

    /**
     * An empty name marks a slot that loadImage never fills, so the images at those indices stay
     * null.
     */
    String[] imageNames = {"allman", "ground", "panel", "shadow", "swordman2", "phenix",
            "soldier", "menuframe", "arrowhead", "stateup", "", "daoguang", "swordlight",
            "addblood", "superfire", "magician", "magic", "snowstorm", "", "windarrow",
            "whitelight", "whiteball", "cyclone", "ghost", "stateleft", "stateright",
            "deathshead", "quan", "stone", "stonearrow", "wind", "dragon",
            "icequeen", "lightpole", "bigboss", "", "enemyghost", "manghost", "bean",
            "", "", "", "", "", "arrow"
    }; //所有图片的名字
    boolean splashFirst = true; // 标志是否绘制过片头画面
    boolean inBattle = false; //是否在战斗
    boolean menuOpen = false; //菜单是否打开
    boolean attacking = false; //是否处于攻击状态
    boolean casting = false; //是否处于施法状态
    boolean levelBarActive = true; //技能条是否激活
    /**
     * Indices 0 and 1 belong to the two basic shots in shotX and shotY, and index 2 to the skill
     * shot. A set flag stops that shot from dealing damage again until a new shot clears it.
     */
    boolean[] hitFlags = new boolean[]{false, false, false};  //是否被击中
    /**
     * Indexed by enemy slot. While it is set, drawEnemy shows the hurt column and a spark, and it
     * clears the flag after four steps.
     */
    boolean[] hitEffect = new boolean[]{false, false, false}; //击中特效
    /**
     * Indexed by enemy slot. updateEnemyAttacks sets it and drawEnemy clears it when that slot
     * launches its projectile.
     */
    boolean[] enemyAttacking = new boolean[]{false, false, false}; //怪物攻击动画
    boolean playerHit = false; //玩家是否被击中
    boolean levelWon = false; //赢得关卡
    boolean showingSkills = false; //技能面板
    boolean[] deathPlaying = new boolean[]{false, false, false}; //死亡动画
    boolean gameOver = false; //游戏结束
    boolean scrolled = false; //玩家是否自行移动（否则滚动地图）
    /**
     * Counts paints while a battle is shown. Frames 1-26 are the stripe intro, 27 is a black
     * frame, 29-38 slide the ground in, and from 39 the full field shows. Enemies, the player and
     * lane moves wait for values above 41. drawBattle wraps 1000 back to 50 so the count stays in
     * that range.
     */
    int frame = 0; //战斗帧计数
    int counter = 0;
    /**
     * Runs 0-32. drawHud draws it at 4 pixels per step.
     */
    int barProgress = 0; //技能条填充
    /**
     * Runs 0-4 as the side menu opens and back to 0 as it closes; each step moves the panel 16
     * pixels.
     */
    int menuSlide = 0; //菜单滑动
    int clearTick = 0;
    /**
     * Shared by drawWin, which counts it to 28, and drawLose, which counts it to 25. keyPressed
     * can also jump it from 15 to 20, and resetStage zeroes it.
     */
    int winTimer = 0; //胜负过渡效果
    /**
     * Step counter for the player's attack and cast animations in drawPlayer. Lane changes are
     * refused while it is nonzero.
     */
    int attackFrame = 0; //玩家动画
    int skillView = 0; //技能面板
    /**
     * Runs 0-12 in drawTransition; step 7 is where the level or chapter change is applied.
     */
    int transitionStep = 0; //过渡效果
    int hitFrame = 0; //玩家受击动画
    int[] deathFrames = new int[]{0, 0, 0}; //死亡动画帧
    int thunderFrame = 0; //雷电动画帧
    int optionIndex = 0; //选项
    int introPage = 0; //故事
    int helpPage = 0; //帮助
    int controlsPage = 0; //按键信息
    int unusedX = 0; //未使用
    int unusedY = 0; //未使用
    int unusedZ = 0; //未使用
    /**
     * Set to 1 or 2 before each boss attack, with one chance in eight of 2. Stage 2 selects the
     * alternate boss projectile and enables the row-independent hit test in checkPlayerHits.
     */
    int stage = 1; //BOSS攻击方式
    int menuCursor = 0; //游戏内菜单游标
    int chapter = 1; //主要阶段
    /**
     * Indexed by level - 1, one entry for each of the two characters. Values run 1-5, are raised
     * by addKill, and cap both the banked beats and the number of skills listed.
     */
    int[] characterLevel = new int[]{1, 1}; //角色等级
    /**
     * Indexed by level - 1. addKill raises it, and characterLevel and the level-up banner are
     * derived from it.
     */
    int[] killCount = new int[]{0, 0}; //战斗胜利次数
    /**
     * Indexes enemyCycle. loadStage treats 0-26 as chapter 1, 27-53 as chapter 2 and anything
     * higher as chapter 3.
     */
    int stageIndex = 0; //小关卡
    int maxHp = 80; //最大血
    int hp = 80; //当前血
    int savedMapX = 0; //存档点的Map的X坐标
    int savedMapY = 0; //存档点的Map的Y坐标
    /**
     * Index 0-17 into laneXs and laneYs. keyPressed keeps the player in columns 0-2, that is lanes
     * 0-2, 6-8 and 12-14. The start value 7 is the middle cell, at x 40 and y 225.
     */
    int lane = 7; //玩家在战斗格子中的位置
    int laneX = 0; //玩家战斗中的x位置
    int laneY = 0; //玩家战斗中的y位置
    int heroX = 0; //玩家的x位置
    int heroY = 0; //玩家的y位置
    int deathX = 0; //死亡x坐标
    int deathY = 0; //死亡y坐标
    int transitionType = 0; //过渡
    int backgroundStyle = 0; //背景图片样式
    /**
     * Grid cell for each enemy slot, where 0 means empty. Enemies use the right half of the grid:
     * cells 3-5, 9-11 and 15-17.
     */
    int[] enemyCells = new int[]{0, 0, 0}; //敌人所在格子
    int[] enemyHp = new int[]{0, 0, 0}; //敌人当前血量
    int[] enemyMaxHp = new int[]{0, 0, 0}; //敌人最大血量
    /**
     * 1 up, 2 down, 3 left, 4 right, 0 none. keyReleased clears it in the game and map states, and
     * canStep takes the same codes.
     */
    int moveDir = 0; //移动的方向
    int unusedW = 0; //未使用
    int bgIndex = 0;
    int[] deathPosX = new int[]{0, 0, 0}; //死亡图片x坐标
    int[] deathPosY = new int[]{0, 0, 0}; //死亡图片y坐标
    /**
     * One enemy projectile per slot, where 0 means none. The launch x is a cell x minus 29, which
     * is odd because cell x values are multiples of 40. Every step is even, so a moving projectile
     * never lands on 0 by itself.
     */
    int[] projectileX = new int[]{0, 0, 0}; //射弹的x坐标
    int[] projectileY = new int[]{0, 0, 0}; //射弹的y坐标
    /**
     * Values 0-55 are random encounters and 56-59 the fixed bosses. setEnemyPattern, drawEnemies,
     * checkPlayerHits, drawWin and drawTransition all branch on it.
     */
    int enemyId = 0; //敌人ID
    /**
     * Indexed by stageIndex, in updateBgIndex directly and in drawBackground with stageIndex - 1.
     * The value read goes into bgIndex.
     */
    int[] enemyCycle = new int[]{
            0, 12, 24, 0, 8, 16, 23, 30,
            0, 0, 12, 24, 0, 8, 16, 23, 30,
            0, 0, 12, 24, 0, 8, 16, 23, 30,
            0, 0, 12, 24, 0, 12, 37, 37, 37,
            37, 0, 9, 18, 27, 0, 12, 37, 37,
            37, 0, 12, 24, 0, 12, 37, 37, 37,
            37, 37, 37, 37, 37, 37, 37
    };
    /**
     * Set to the number of banked beats when NUM3 is pressed, so it is 1-5. Skill 2 heals, 1 and 3
     * fire a single-target shot, and 4 and 5 hit every living enemy once.
     */
    int activeSkill = 0; //当前释放的技能
    /**
     * Banked charges, which drawHud refills up to characterLevel. setEnemyPattern clears it on
     * every exploration paint, so each battle starts with none.
     */
    int beatCount = 0; //可用技能数
    int level = 1; //当前角色
    /**
     * Start x of a level 1 skill 5 beam. drawProjectiles measures the orb and flare stages from
     * it.
     */
    int beamBaseX; //光束基础X
    /**
     * Player shots: slots 0 and 1 are basic attacks and slot 2 is the skill shot. A value of 0
     * marks a free slot, which drawPlayer checks before launching.
     */
    int[] shotX = new int[]{0, 0, 0}; //投掷物X
    int[] shotY = new int[]{0, 0, 0}; //投掷物Y
    /**
     * The battle grid has 6 columns 40 pixels apart and 3 rows. Cell c sits in column c % 6 and
     * row c / 6. Example: cell 10 is column 4, row 1, at x 160 and y 225.
     */
    int[] laneXs = new int[]{0, 40, 80, 120, 160, 200,
            0, 40, 80, 120, 160, 200,
            0, 40, 80, 120, 160, 200};
    /**
     * Row y values are 185, 225 and 260, one per block of six cells.
     */
    int[] laneYs = new int[]{185, 185, 185, 185, 185, 185,
            225, 225, 225, 225, 225, 225,
            260, 260, 260, 260, 260, 260};

    //关于
    public String[] menuTitles = new String[]{"游戏介绍", "游戏玩法", "按键信息"};
    /**
     * Drawn one per line, 25 pixels apart, on the About screen.
     */
    public String[] creditLines = new String[]{"发行：示例网络", "科技有限公司", "Example Publisher Inc.",
            "contact@publisher.example", "000-00000000", "www.publisher.example",
            "制作 示例工作室", "www.studio.example"};


    //介绍
    String[] introText = new String[]{"迪迪卡丝是一个中世", "纪的大陆，邪恶的比", "特丝博士制造出了很", "多怪异的机器，想统", "治这片美丽的土地。", "先知从村庄中选出了", "勇士去消灭邪恶。我", "们的勇士受到神灵的",
            "庇护！"};

    //控制
    String[] controlText = new String[]{"导航键／数字2、4", "、6、8键：控制主", "角移动。        ", "数字1键：普通攻击",
            "数字3键：技能攻击", "数字5键：呼出状态", "菜单。          ", "右软键：暂停/返回",
            "左软键：确定/菜单"};

    //玩法
    String[] helpText = new String[]{"玩家要利用在已方可", "以移动的上下左右9", "格范围内躲避敌人的", "攻击，并且攻击敌人", "。干掉指定的敌人后", "会升级，得到相应的", "魔法技能。游戏中利", "用魔法技能可以很好", "的帮助自己进行战斗", "和攻击敌人 。"};

    //故事情节
    String[] storyText = new String[]{
            "迪迪卡丝曾经是片美丽的大陆。自从比特丝博士来到了这里妄想用机器统治这个世界。善良的村民正在受着痛苦的折磨。你愿意拯救他们吗？",
            "愿意。",
            "那么出发吧。当你战胜了比特丝博士的手下“火焰人”，“跳跳侠”，“光束怪”这三巨头后。我就能使用他们的身上所带的能量晶块，组装成超级武器对付比特丝博士的终极机器人“无敌金刚”。在路上你会得到一位少女的帮助。祝你好运！",
            "迪迪卡丝大陆正在遭受着灾难。一位少年勇士正在试着去解救这个世界。你愿意助他一臂之力吗？",
            "愿意！",
            "你们真是不容易啊！请把你们所收集的能量晶块给我。勇士，再把你的剑给我。我帮你合成武器。就叫它“明之剑”吧！",
            "。。。。。。",
            "武器做好了。",
            "勇士，终极机器人“无敌金刚”就在不远处的黑暗神殿中。你必须独自去战胜它。祝你好运！",
            "哈哈，勇士，你终于战胜了邪恶势力。迪迪卡丝大陆很快就能再度美丽起来！让我们大家一直快乐的生活吧！"};


    /**
     * Time of the first splash paint. The splash moves on once more than 1000 ms have passed since
     * then.
     */
    private long splashStart = 0; //倒计画面
    private long nowTime = 0; //当前时间
    private int animFrame = 0; //动画帧
    /**
     * Chooses paint's path: false runs drawState, and true runs drawGame or the pause overlay.
     */
    boolean inGame = false; //游戏中

    /**
     * Set by the right soft key or by hideNotify. While it is set, paint shows the pause overlay,
     * the battle freezes, and the movement and attack keys are ignored.
     */
    boolean pauseRequested = false; //是否暂停
    // 游戏主循环线程
    Thread gameThread;
    //创建Random对象，用于后面产生随机数
    Random random = new Random();

    /**
     * Runs 0-4 and wraps; these are the five choices keyPressed handles on the main menu.
     */
    private byte mainMenuCursor = 0; //主菜单游标
    private Image broadImage = null;
    private Image menuBackground = null; //大厅背景
    private Image noneImage; //无存档提示
    Image mainMenuImage = null; //主菜单
    /**
     * Counts paints for the current logo. drawLogo moves to the next logo when the count passes
     * 80.
     */
    int logoTimer = 0; //Logo 计时器
    int logoIndex = 0; //Logo  index
    Sprite arrowSprite = null;
    int creditsTimer = 0;
    int fontHeight = Font.getDefaultFont().getHeight(); //是否通过Font类的静态方法获取的。字体高度被用于绘制文本时的定位。

    Image pauseImage; //暂停
    /**
     * Runs 1-3. paint counts it up while paused and resets it to 1 after unpausing. The right soft
     * key pauses only at 1 and resumes only at 3, so at least two paused paints separate a pause
     * from its resume.
     */
    int pauseFrame = 1; //暂停画面切换计数
    /**
     * Tells the options screen whether its right soft key returns to the main menu or to the pause
     * menu.
     */
    boolean fromPause = false; //从暂停
    /**
     * drawBackground sets it on each battle paint and drawWin clears it at the end of each victory
     * paint, so NUM3 casting is refused between victory paints.
     */
    boolean readyFlag = true; //准备标志

    Sprite talkSprite = null; //聊天动画
    /**
     * Frame index that drawDialog passes to talkSprite, chosen for each dialogIndex.
     */
    int talkAlign = 0; //对话槽样式
    /**
     * Indexes storyText. keyPressed advances it, and loadGame sets it to the start of the next
     * story block for the saved progress.
     */
    int dialogIndex = 0; //故事情节索引
    private boolean dialogMode = false; //故事情节显示
    /**
     * Counts drawDialog calls. At 1-5 the talk sprite slides in, at 6-30 the box grows, and after
     * that the text shows. Keys advance the story only once it is above 1.
     */
    int dialogPos = 0; //对话框展开计数
    /**
     * First text line shown, either 0 or 7.
     */
    int dialogScroll = 0; //滚动效果
    /**
     * drawDialog sets it on the last page of a story block, and the next key that advances the
     * story then ends dialogMode.
     */
    boolean dialogFlag = false; //标志
    /**
     * Gate for keyPressed. It is cleared while the dialog box opens and during the battle intro,
     * and set again once the text or the full battle field is shown.
     */
    boolean controlsEnabled = true; //控制
    int unusedA; //未使用
    int roll; //遇敌随机数
    /**
     * Set by each key press or repeat and cleared after the hero takes a step, so exploration
     * moves 8 pixels per key event rather than per paint.
     */
    boolean keyPending = false; //挂起状态
    /**
     * keyPressed acts only while this is true. paint clears it while painting, and hideNotify
     * clears it while the canvas is hidden.
     */
    boolean drawing = true; //绘制状态
    /**
     * Frame of playerSprite, taken from a 3 by 8 grid. Each character level has a block of 12
     * frames: 0-2 left, 3-5 right, 6-8 up and 9-11 down. Example: level 2 facing down uses 9 + 12
     * = 21.
     */
    int frameIndex = 0; //每个动画的当前帧索引
    Image mapLookImage; //地图查看图像显示
    int globalTick;

    //技能界面选中项
    int[] skillLevels = new int[]{0, 0};
    Sprite skillSprite;
    Sprite manInfoSprite;
    Sprite numSprite;
    Image levelImage;
    Image bloodImage;
    /**
     * drawEnemies sets it for enemies 57-59 so that drawBattle leaves drawing the player to
     * drawEnemy.
     */
    boolean bossFlag = false;
    /**
     * One step counter shared by the hurt and attack animations of every slot. setEnemyPattern
     * clears it.
     */
    int hitEffectFrame = 0; //击中动画
    /**
     * Placement tweak of the enemy image last passed to drawEnemy. updateShotHits also adds it
     * when it stores death positions.
     */
    int offsetY = 0;
    int offsetX = 0;
    Image kuLouImage; //骷髅
    Image winImage; //胜利
    Image levelUpImage;
    Image loseImage; //失败
    int unusedB = 0;
    Sprite softKeySprite;
    volatile boolean hidden = false; //隐藏；run() 在另一线程里轮询它
    short frameDelay = 100;
    int gcCounter = 0;
    Image bgImage; //背景图片
    /**
     * Runs 0-3 and wraps, matching the four pause items and their cases in keyPressed.
     */
    byte pauseCursor = 0; //暂停菜单游标


    public GameScreen(GameMIDlet midlet) {
        try {
            // The logos load before the loop thread starts, so the first STATE_LOGO paint can
            // already show them. A failed load only prints the trace.
            loadLogos();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //游戏循环线程。
        gameThread = new Thread(this);
        //启动线程
        gameThread.start();
        this.midlet = midlet;
    }

    private void loadLogos() throws Exception {

        try {
                // Each slot is loaded only while it is still null. A slot that fails to load stays
                // null.
                logoImages[0] = loadImageIfNull(logoImages[0], "logo0");
                logoImages[1] = loadImageIfNull(logoImages[1], "logo1");
        } catch (Exception ex) {
        }

    }

    Sprite createSprite(String path, int columns, int rows) {
        // Sprite sheets live under /images. columns and rows give the frame grid that Sprite
        // splits the sheet into.
        return new Sprite("/images/" + path, columns, rows);
    }

    void loadImage(int imgIndex) {
        if (this.images[imgIndex] == null) {
            try {
                // Slot 0 also builds playerSprite, once, from the same allman sheet as a 3 by 8
                // frame grid.
                if (imgIndex == 0 && this.playerSprite == null) {
                    this.playerSprite = this.createSprite("allman", 3, 8);
                }

                // Empty names are skipped and leave the slot null. An IOException also leaves it
                // null, so a later call tries again.
                if (this.imageNames[imgIndex] != "") {
                    this.images[imgIndex] = Image.createImage("/images/" + this.imageNames[imgIndex] + ".png");
                }
            } catch (IOException ex) {}

        }
    }


    /**
     * Same clipping technique with a fixed TOP_LEFT anchor. It also resets the
     * clip to the full screen.
     */
    void drawClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        if (image != null) {
            // Clipping to the destination box and shifting the whole image by srcX and srcY shows
            // only that region. Example: unselected row 2 of the main menu uses srcX 49 and srcY
            // 26, so the image is drawn at 47, 120 and only its 49 by 13 part at (49, 26) appears
            // at 96, 146.
            g.setClip(x, y, width, height);
            g.drawImage(image, x - srcX, y - srcY, TOP_LEFT);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }

    }

    Image loadImageIfNull(Image image, String name) {
        // An image that is already set is returned unchanged. If loading throws IOException the
        // result is null, so callers check for null before drawing.
        if (image == null) {
            try {
                image = Image.createImage("/images/" + name + ".png");
            } catch (IOException ex) {
            }
        }

        return image;
    }

    void drawMainMenu(Graphics g) {
        g.drawImage(this.menuBackground, 0, 0, TOP_LEFT);
        g.drawImage(this.bgImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, HCENTER_VCENTER);

        // Six rows 33 pixels apart, starting at y 80. The selected row takes its strip from column
        // 0 of mainMenuImage and the others from column 49; each strip is 13 pixels high at y i *
        // 13.
        for(int i = 0; i < 6; ++i) {
            this.drawClipped(g, 96, 80 + i * 33, this.mainMenuImage, this.mainMenuCursor == i ? 0 : 49, i * 13, 49, 13);
        }
    }

    void drawLogo(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // The timer, and with it the move to the next logo and to the splash, only runs while the
        // current logo image loaded.
        if (this.logoImages[this.logoIndex] != null) {
            g.drawImage(this.logoImages[this.logoIndex], 120, 160, HCENTER_VCENTER);
            // Each logo stays for 81 paints, timer 0 to 80, about eight seconds at the 100 ms
            // frame time. After the second logo, setState enters the splash, which frees the
            // logos.
            if (this.logoTimer < 80) {
                ++this.logoTimer;
            } else {
                this.logoTimer = 0;
                if (this.logoIndex < 1) {
                    ++this.logoIndex;
                } else {
                    this.setState(STATE_SPLASH);
                }
            }
        }

    }

    void drawState(Graphics g) {
        switch(this.state) {
            case STATE_LOGO:
                this.drawLogo(g);
                break;
            case STATE_SPLASH:
                // Slot 38 is loaded here already; drawHud later draws the beat icons from it.
                this.loadImage(38);
                g.drawImage(this.splashImage, 120, 160, HCENTER_VCENTER);
                // The first splash paint records the start time and asks for another paint so that
                // the countdown keeps being checked.
                if (this.splashFirst) {
                    this.splashFirst = false;
                    this.splashStart = System.currentTimeMillis();
                    this.repaint();
                }
                this.nowTime = System.currentTimeMillis();
                // Once more than a second has passed, the main menu starts; entering it frees the
                // splash image and loads the menu images.
                if(this.nowTime-this.splashStart>1000){
                    this.setState(STATE_MAIN_MENU);
                    this.mainMenuCursor = 0;
                    this.repaint();
                }
                break;
            case STATE_MAIN_MENU:
                this.drawMainMenu(g);
                this.drawCornerSprite(g, 2, 2);
                break;
            case STATE_GAME:
                // Only sets inGame. From the next paint on, paint takes the drawGame path.
                this.inGame = true;
                break;
            case STATE_PAUSE_MENU:
                this.drawPauseMenu(g);
                this.drawCornerSprite(g, 2, 2);
                this.drawCornerSprite(g, 3, 1);
                break;
            case STATE_OPTIONS:
                g.drawImage(this.menuBackground, 0, 0, TOP_LEFT);
                g.drawImage(this.bgImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, HCENTER_VCENTER);
                g.drawImage(this.menuBackground, 0, 0, TOP_LEFT);
                g.drawImage(this.bgImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, HCENTER_VCENTER);
                g.setColor(16777215);
                g.drawRect(77, 115, 86, 90);
                g.drawRect(78, 116, 84, 88);
                g.drawRect(79, 117, 82, 86);
                g.setColor(6050426);
                g.fillRect(80, 118, 80, 85);
                g.setColor(0, 0, 255);
                // The highlight bar sits 28 pixels lower for each option, starting at y 120, under
                // the title drawn in that row.
                g.fillRect(81, 120 + 28 * this.optionIndex, 78, 25);
                g.setColor(16777215);

                for(int i = 0; i < 3; ++i) {
                    // (28 - fontHeight) / 2 centers each title in its 28-pixel row. Example: a
                    // 16-pixel font gives an offset of 6, so row 1 is drawn from y 152.
                    g.drawString(this.menuTitles[i], 120, 118 + (28 - this.fontHeight) / 2 + 28 * i, TOP_HCENTER);
                }

                this.drawCornerSprite(g, 2, 2);
                this.drawCornerSprite(g, 3, 1);
                break;
            case STATE_ABOUT:
                g.drawImage(this.menuBackground, 0, 0, TOP_LEFT);
                g.setColor(16777215);
                g.drawRect(85, 18, 72, this.fontHeight + 4);
                g.drawRect(84, 17, 74, this.fontHeight + 6);
                g.setColor(16711680);
                g.drawString("关   于", 120, 21, TOP_HCENTER);
                g.setColor(16777215);

                for(int i = 0; i < this.creditLines.length; ++i) {
                    // Credit lines start at y 45, 25 pixels apart, left-aligned at x 16.
                    g.drawString(this.creditLines[i], 16, 45 + 25 * i, TOP_LEFT);
                }

                this.drawCornerSprite(g, 3, 1);
                break;
            case STATE_INTRO_TEXT:
                if (this.creditsTimer > 2000) {
                    this.creditsTimer = 0;
                }

                g.drawImage(this.menuBackground, 0, 0, TOP_LEFT);
                g.setColor(16777215);
                g.drawRect(82, 18, 78, this.fontHeight + 4);
                g.drawRect(81, 17, 80, this.fontHeight + 6);
                g.setColor(16711680);
                g.drawString(this.menuTitles[0], 120, 21, TOP_HCENTER);

                for(int i = 0 + 10 * this.introPage; i < 10 + 10 * this.introPage && i < this.introText.length; ++i) {
                    this.drawText(g, 120, 50 + 25 * (i % 10), this.introText[i], 16777215, TOP_HCENTER);
                }

                this.drawCornerSprite(g, 3, 1);
                break;
            case STATE_HELP_TEXT:
                g.drawImage(this.menuBackground, 0, 0, TOP_LEFT);
                g.setColor(16777215);
                g.drawRect(82, 18, 78, this.fontHeight + 4);
                g.drawRect(81, 17, 80, this.fontHeight + 6);
                g.setColor(16711680);
                g.drawString(this.menuTitles[1], 120, 21, TOP_HCENTER);
                // Only page 0 exists for the help text; its ten lines start at y 50, 25 pixels
                // apart.
                if (this.helpPage == 0) {
                    for(int i = 0; i < this.helpText.length; ++i) {
                        this.drawText(g, 120, 50 + 25 * i, this.helpText[i], 16777215, TOP_HCENTER);
                    }
                }

                this.drawCornerSprite(g, 3, 1);
                break;
            case STATE_CONTROLS_TEXT:
                g.drawImage(this.menuBackground, 0, 0, TOP_LEFT);
                g.setColor(16777215);
                g.drawRect(82, 18, 78, this.fontHeight + 4);
                g.drawRect(81, 17, 80, this.fontHeight + 6);
                g.setColor(16711680);
                g.drawString(this.menuTitles[2], 120, 21, TOP_HCENTER);

                // Same paging as the intro text; controlText fits on page 0.
                for(int i = 0 + 10 * this.controlsPage; i < 10 + 10 * this.controlsPage && i < this.controlText.length; ++i) {
                    this.drawText(g, 120, 50 + 25 * (i % 10), this.controlText[i], 16777215, TOP_HCENTER);
                }

                this.drawCornerSprite(g, 3, 1);
                break;
            case STATE_NO_SAVE:
                g.drawImage(this.bgImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, HCENTER_VCENTER);
                // The no-save image is loaded on the first paint of this state and kept
                // afterwards.
                if (this.noneImage == null) {
                    this.noneImage = this.loadImageIfNull(this.noneImage, "none");
                }

                g.drawImage(this.noneImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, HCENTER_VCENTER);
                this.drawCornerSprite(g, 3, 1);
        }

        // Requesting another paint after every menu frame keeps the logo and splash timers moving
        // between the loop thread's own repaints.
        this.repaint();
    }

    // 当应用程序进入前台时调用
    public void showNotify() {
        // Lets the loop thread's inner loop repaint again and lets keyPressed act again.
        this.hidden = false;
        this.drawing = true;
    }

    // 当应用程序进入后台时调用
    public void hideNotify() {
        // While hidden, the loop thread stops requesting repaints. A game in progress outside a
        // dialog is left paused, so the player comes back to the pause overlay.
        this.hidden = true;
        this.drawing = false;
        if (this.state == STATE_GAME && !this.dialogMode) {
            this.pauseRequested = true;
        }
    }

    private void setState(int state) {
        this.state = state;
        switch(state) {
            case STATE_SPLASH:
                // Logos are released here, so STATE_LOGO must not be entered again: drawLogo
                // indexes this array.
                this.logoImages = null;
                if (this.splashImage == null) {
                    this.splashImage = this.loadImageIfNull(this.splashImage, "splash");
                }

                if (this.softKeySprite == null) {
                    this.softKeySprite = this.createSprite("softkey", 1, 6);
                }
                break;
            case STATE_MAIN_MENU://释放片头图片并加载菜单背景
                // The splash image is no longer needed once the menu starts, so it is released
                // before the menu images load.
                this.splashImage = null;
                if (this.menuBackground == null) {
                    this.menuBackground = this.loadImageIfNull(this.menuBackground, "menubg");
                }

                if (this.mainMenuImage == null) {
                    this.mainMenuImage = this.loadImageIfNull(this.mainMenuImage, "mainMenu");
                }
                if (this.broadImage == null) {
                    this.broadImage = this.loadImageIfNull(this.broadImage, "broad");
                }


                if (this.bgImage == null) {
                    this.bgImage = this.loadImageIfNull(this.bgImage, "bg");
                }
                break;
            case STATE_GAME:
                // Entering play frees the menu images and slots 4, 9, 15, 24, 25 and 27. The
                // battle and skill view reload whichever of these they need through loadImage.
                this.menuBackground = null;
                this.bgImage = null;
                this.images[9] = null;
                this.images[4] = null;
                this.images[15] = null;
                this.images[24] = null;
                this.images[25] = null;
                this.images[27] = null;
                break;
            case STATE_PAUSE_MENU:
                if (this.menuBackground == null) {
                    this.menuBackground = this.loadImageIfNull(this.menuBackground, "menubg");
                }


                if (this.bgImage == null) {
                    this.bgImage = this.loadImageIfNull(this.bgImage, "bg");
                }
                break;
            case STATE_OPTIONS:
                if (this.arrowSprite == null) {
                    this.arrowSprite = this.createSprite("arrow", 2, 2);
                }

                if (this.menuBackground == null) {
                    this.menuBackground = this.loadImageIfNull(this.menuBackground, "menubg");
                }


                if (this.bgImage == null) {
                    this.bgImage = this.loadImageIfNull(this.bgImage, "bg");
                }
                break;
            case STATE_ABOUT:
                if (this.menuBackground == null) {
                    this.menuBackground = this.loadImageIfNull(this.menuBackground, "menubg");
                }
                break;
            case STATE_SKILL:
                if (this.bloodImage == null) {
                    this.bloodImage = this.loadImageIfNull(this.bloodImage, "blood");
                }

                if (this.numSprite == null) {
                    this.numSprite = this.createSprite("num", 10, 1);
                }

                if (this.skillSprite == null) {
                    this.skillSprite = this.createSprite("skill", 2, 5);
                }

                if (this.levelImage == null) {
                    this.levelImage = this.loadImageIfNull(this.levelImage, "level");
                }

                // The skill screen needs these slots for its panels, arrows and scrolling
                // background; entering STATE_GAME frees them again.
                this.loadImage(9);
                this.loadImage(24);
                this.loadImage(25);
                this.loadImage(27);
                break;
            case STATE_MAP:
                if (this.mapLookImage == null) {
                    this.mapLookImage = this.loadImageIfNull(this.mapLookImage, "maplook");
                }
                break;
            case STATE_NO_SAVE:
                if (this.bgImage == null) {
                    this.bgImage = this.loadImageIfNull(this.bgImage, "bg");
                }
        }

    }

    //游戏画面的绘制和显示。
    public void paint(Graphics g) {
        // drawing stays false for the whole paint, so keyPressed ignores keys that arrive in
        // between.
        this.drawing = false;
        if (!this.inGame) {//表示游戏还未启动或不在游戏中。
            this.drawState(g);
        } else if (!this.pauseRequested) {//如果游戏正在进行中且未请求暂停。
            // The hero sprite is created together with slot 0, so play can paint even when the
            // image was freed.
            if (this.images[0] == null) {
                this.loadImage(0);
            }//第一张图片加载
            this.drawGame(g);
            // After an unpause, the first normal paint resets pauseFrame to 1, which lets the
            // right soft key pause again.
            if (this.pauseFrame >= 3) {
                this.pauseFrame = 1;
            }
        } else {//这行代码表示如果游戏已经暂停
            // Each paused paint counts pauseFrame up to 3; only then can the right soft key resume
            // play.
            if (this.pauseFrame < 3) {
                ++this.pauseFrame;
            }
            if (this.menuBackground == null) {
                this.menuBackground = this.loadImageIfNull(this.menuBackground, "menubg");
            }
            g.drawImage(this.menuBackground, 120, 160, HCENTER_VCENTER);
            if (this.pauseImage == null) {
                this.pauseImage = this.loadImageIfNull(this.pauseImage, "pause");
            }
            this.drawCornerSprite(g, 3, 1);
            g.drawImage(this.pauseImage, 120, 160, HCENTER_VCENTER);

        }
        this.drawing = true;
    }

    boolean canStep(int direction) {
        // 列出的地块返回false，调用处只在返回false时移动
        int x = 0;
        int y = 0;

        switch (direction) {
            case 1: // 向上
                // The hero's screen position minus the map offset gives map pixels, and dividing
                // by 16 gives the tile. Example: heroX 64 with offset 0, moving right, probes
                // column (64 + 16) / 16 = 5.
                x = (heroX - map.offsetX) / 16;
                y = (heroY - map.offsetY - 16) / 16;
                break;

            case 2: // 向下
                x = (heroX - map.offsetX) / 16;
                y = (heroY - map.offsetY + 16) / 16;
                break;

            case 3: // 向左
                x = (heroX - map.offsetX - 16) / 16;
                // Sideways probes look 8 pixels below the hero's y, while up and down probes start
                // from it unchanged.
                y = (heroY - map.offsetY + 8) / 16;
                break;

            case 4: // 向右
                x = (heroX - map.offsetX + 16) / 16;
                y = (heroY - map.offsetY + 8) / 16;
                break;
        }
        // The probe is clamped to rows 0-23 and columns 0-31, so a probe past the map edge reads
        // the border tile instead of indexing outside the array.
        if (y < 0) {
            y = 0;
        }
        if (y > 23) {
            y = 23;
        }
        if (x < 0) {
            x = 0;
        }
        if(x>31)
        {
            x=31;
        }
        // Each case lists a tile value the hero may enter.
        switch (TileMap.tiles[y][x]) {
            case 3:
                return false;
            case 4:
                return false;
            case 6:
                return false;
            case 13:
                return false;
            case 15:
                return false;
            case 21:
                return false;
            case 29:
                return false;
            case 31:
                return false;
            case 32:
                return false;
            case 33:
                return false;
            case 34:
                return false;
            case 35:
                return false;
            case 37:
                return false;
            case 38:
                return false;
            case 39:
                return false;
            case 40:
                return false;
            case 41:
                return false;
            case 43:
                return false;
            case 44:
                return false;
            case 45:
                return false;
            case 46:
                return false;
            case 47:
                return false;
            case 50:
                return false;
            case 61:
                return false;
            case 62:
                return false;
            case 63:
                return false;
        }
        // Every other tile value, including 0, stops the step.
        return true;
    }


    // A held key repeats, and each repeat lets the hero take one more step.
    protected void keyRepeated(int keyCode) {
        this.keyPending = true;
    }

    public void keyPressed(int keyCode) {
        // keyPending is set even when the rest of this method ignores the key.
        this.keyPending = true;
        int action = this.mapKey(keyCode);
        // Keys count only between paints, while visible, and while no dialog opening or battle
        // intro has turned controls off.
        if (this.drawing && this.controlsEnabled) {
            switch(this.state) {
                case STATE_MAIN_MENU:
                    switch(action) {
                        // The left soft key and fire both confirm the highlighted choice.
                        case SOFT_KEY_LEFT:
                        case KEY_FIRE:
                            switch(this.mainMenuCursor) {
                                case 0:
                                    // Cursor 0 starts a new game. dialogMode opens the story at
                                    // storyText[0], startNewGame builds chapter 1, and
                                    // STATE_LOADING lets startChapter switch to play on the next
                                    // game paint.
                                    this.chapter=1;
                                    this.dialogIndex = 0;
                                    this.dialogFlag = false;
                                    this.level = 1;
                                    this.dialogMode = true;
                                    this.startNewGame();
                                    this.setState(STATE_LOADING);
                                    this.inGame = true;
                                    this.counter = 0;
                                    break;
                                case 1:
                                    // Cursor 1 continues. A chapter of 0 after loadGame is treated
                                    // as no save.
                                    this.loadGame();
                                    if(this.chapter==0)
                                    {
                                        // Assigned directly rather than through setState; the bg
                                        // image this screen draws is still loaded from the main
                                        // menu.
                                        this.state=STATE_NO_SAVE;
                                    }else
                                    {
                                        this.inGame = true;
                                        this.setState(STATE_GAME);
                                    }
                                    this.repaint();
                                    break;
                                case 2:
                                    this.setState(STATE_OPTIONS);
                                    this.fromPause = false;
                                    this.optionIndex = 0;
                                    break;
                                case 3:
                                    this.setState(STATE_ABOUT);
                                    break;
                                case 4:
                                    this.midlet.notifyDestroyed();//notifyDestroyed用于退出应用程序
                            }
                            break;
                        case KEY_UP:
                        case KEY_LEFT:
                            --this.mainMenuCursor;
                            // The cursor wraps over the five choices 0-4.
                            if (this.mainMenuCursor == -1) {
                                this.mainMenuCursor = 4;
                            }
                            break;
                        case KEY_RIGHT:
                        case KEY_DOWN:
                            ++this.mainMenuCursor;
                            if (this.mainMenuCursor == 5) {
                                this.mainMenuCursor = 0;
                            }
                    }
                    break;
                case STATE_GAME:
                    // While the victory banner waits at winTimer 15, a key jumps it to 20, so the
                    // next drawWin paint goes straight into the closing bars.
                    if (this.levelWon && this.winTimer == 15) {
                        this.winTimer =20 ;
                    }else{
                        if (this.dialogMode && this.dialogPos > 1) {
                            if (this.storyText[this.dialogIndex].length() / 10 > 7 && this.dialogScroll == 0) {
                                this.dialogScroll = 7;
                            } else {
                                this.dialogScroll = 0;
                                this.dialogPos = 0;
                                ++this.dialogIndex;
                                // On the last page of a block, advancing also ends the dialog, so
                                // the next block waits until something sets dialogMode again.
                                if (this.dialogFlag) {
                                    this.dialogMode = false;
                                }
                            }
                        } else if (this.dialogPos == 0 && !this.dialogMode && !this.levelWon) {
                            switch(action) {
                                case SOFT_KEY_LEFT:
                                    // The left soft key opens the pause menu, or confirms the
                                    // highlighted side menu item when the side menu is open.
                                    if (!this.pauseRequested) {
                                        if (!this.menuOpen) {
                                            // Clearing inGame makes paint run drawState, which
                                            // draws the pause menu.
                                            this.inGame = false;
                                            this.setState(STATE_PAUSE_MENU);
                                            this.pauseCursor = 0;
                                            this.repaint();
                                        } else {
                                            switch(this.menuCursor) {
                                                case 0:
                                                    this.setState(STATE_SKILL);
                                                    this.showingSkills = true;
                                                    this.menuOpen = false;
                                                    this.menuSlide = 0;
                                                    break;
                                                case 1:
                                                    this.setState(STATE_MAP);
                                                    // The current offsets are kept so that leaving the
                                                    // map view restores the exploration scroll.
                                                    this.savedMapX = this.map.offsetX;
                                                    this.savedMapY = this.map.offsetY;
                                                    this.menuOpen = false;
                                                    this.menuSlide = 0;
                                                    break;
                                                case 2:
                                                    this.saveGame();
                                                    this.menuOpen = false;
                                            }
                                        }
                                    }
                                    break;
                                case SOFT_KEY_RIGHT:
                                    if (this.menuOpen) {
                                        this.menuOpen = false;
                                    } else if (!this.pauseRequested && this.pauseFrame == 1) {
                                        this.pauseRequested = true;
                                    } else if (this.pauseRequested && this.pauseFrame == 3) {
                                        this.pauseRequested = false;
                                    }
                                    break;
                                case KEY_UP:
                                // Digit keys arrive as raw key codes from mapKey, so KEY_NUM2, 4, 6
                                // and 8 need their own labels beside the game-action directions.
                                case KEY_NUM2:
                                    if (!this.pauseRequested) {
                                        if (!this.inBattle) {
                                            if (this.menuOpen) {
                                                // The side menu cursor wraps over items 0-2.
                                                if (this.menuCursor > 0) {
                                                    --this.menuCursor;
                                                } else if (this.menuCursor == 0) {
                                                    this.menuCursor = 2;
                                                }
                                            } else {
                                                this.moveDir = 1;
                                            }
                                        } else if (this.inBattle && this.frame >= 42 && this.attackFrame == 0 && this.lane > 2) {
                                            this.lane -= 6;
                                        }
                                    }
                                    break;
                                case KEY_LEFT:
                                case KEY_NUM4:
                                    if (!this.pauseRequested) {
                                        if (!this.inBattle && !this.menuOpen) {
                                            this.moveDir = 3;
                                        }
                                        // Lanes 0, 6 and 12 form the left column, so left stops
                                        // there.
                                        if (this.inBattle && this.frame >= 42 && this.attackFrame == 0 && this.lane != 0 && this.lane != 6 && this.lane != 12) {
                                            --this.lane;
                                        }
                                    }
                                    break;
                                case KEY_RIGHT:
                                case KEY_NUM6:
                                    if (!this.pauseRequested) {
                                        if (!this.inBattle && !this.menuOpen) {
                                            this.moveDir = 4;
                                        }

                                        // Lanes 2, 8 and 14 form the player's rightmost column;
                                        // the columns beyond belong to enemies.
                                        if (this.inBattle && this.frame >= 42 && this.attackFrame == 0 && this.lane != 2 && this.lane != 8 && this.lane != 14) {
                                            ++this.lane;
                                        }
                                    }
                                    break;
                                case KEY_DOWN:
                                case KEY_NUM8:
                                    if (!this.pauseRequested) {
                                        if (!this.inBattle) {
                                            if (this.menuOpen) {
                                                if (this.menuCursor < 2) {
                                                    ++this.menuCursor;
                                                } else if (this.menuCursor == 2) {
                                                    this.menuCursor = 0;
                                                }
                                            } else {
                                                this.moveDir = 2;
                                            }
                                        } else if (this.inBattle && this.frame >= 42 && this.attackFrame == 0 && this.lane < 12) {
                                            this.lane += 6;
                                        }
                                    }
                                    break;
                                case KEY_FIRE:
                                    // A basic attack needs a free shot slot among 0 and 1 and no
                                    // hit, attack or cast in progress. drawPlayer launches the
                                    // shot at the end of the swing.
                                    if (!this.pauseRequested && !this.dialogMode && this.inBattle && !this.playerHit && !this.attacking && !this.casting && (this.shotX[0] == 0 || this.shotX[1] == 0) && !this.levelWon) {
                                        this.attacking = true;
                                    }
                                    break;
                                case KEY_NUM1:
                                    if (!this.pauseRequested && this.inBattle && !this.playerHit && !this.attacking && !this.casting && (this.shotX[0] == 0 || this.shotX[1] == 0) && !this.levelWon) {
                                        this.attacking = true;
                                    }
                                    break;
                                case KEY_NUM3:
                                    // Casts the skill numbered by the banked beats and spends them
                                    // all, so the bar starts charging from empty. Example: three
                                    // banked beats cast skill 3.
                                    if (!this.pauseRequested && this.inBattle && this.readyFlag && !this.attacking && !this.casting && !this.playerHit && this.beatCount > 0 && this.beatCount <= 5) {
                                        this.attackFrame = 0;
                                        this.activeSkill = this.beatCount;
                                        this.beatCount = 0;
                                        this.barProgress = 0;
                                        this.levelBarActive = true;
                                        this.casting = true;
                                        // Clearing hitFlags[2] lets the new skill shot deal its
                                        // damage once.
                                        this.hitFlags[2] = false;
                                    }
                                    break;
                                case KEY_NUM5:
                                    if (!this.pauseRequested && !this.dialogMode) {
                                        // Outside battle, the first NUM5 press opens the side menu
                                        // and the next one confirms the highlighted item. This
                                        // path also resets skillView to the status page.
                                        if (!this.inBattle && !this.menuOpen) {
                                            this.menuOpen = true;
                                        } else if (this.menuOpen && !this.inBattle) {
                                            switch(this.menuCursor) {
                                                case 0:
                                                    this.setState(STATE_SKILL);
                                                    this.skillView = 0;
                                                    this.showingSkills = true;
                                                    this.menuOpen = false;
                                                    this.menuSlide = 0;
                                                    break;
                                                case 1:
                                                    this.setState(STATE_MAP);
                                                    this.savedMapX = this.map.offsetX;
                                                    this.savedMapY = this.map.offsetY;
                                                    this.menuOpen = false;
                                                    this.menuSlide = 0;
                                                    break;
                                                case 2:
                                                    this.saveGame();
                                                    this.menuOpen = false;
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case STATE_PAUSE_MENU:
                    switch(action) {
                        case SOFT_KEY_RIGHT:
                            // Both resume paths set inGame again, so paint returns to drawGame.
                            this.inGame = true;
                            this.setState(STATE_GAME);
                            break;
                        case SOFT_KEY_LEFT:
                        case KEY_FIRE:
                            switch(this.pauseCursor) {
                                case 0:
                                    this.inGame = true;
                                    this.setState(STATE_GAME);
                                    break;
                                case 1:
                                    // pauseRequested is cleared so that a later return to play
                                    // does not land on the pause overlay.
                                    this.pauseRequested = false;
                                    this.fromPause = true;
                                    this.setState(STATE_OPTIONS);
                                    this.optionIndex = 0;
                                    break;
                                case 2:
                                    this.pauseRequested = false;
                                    this.setState(STATE_MAIN_MENU);
                                    this.mainMenuCursor = 0;
                                    break;
                                case 3:
                                    this.pauseRequested = false;
                                    this.midlet.notifyDestroyed();
                            }
                            break;
                        case KEY_UP:
                        case KEY_NUM2:
                            --this.pauseCursor;
                            if (this.pauseCursor == -1) {
                                this.pauseCursor = 3;
                            }
                            break;
                        case KEY_DOWN:
                        case KEY_NUM8:
                            ++this.pauseCursor;
                            if (this.pauseCursor == 4) {
                                this.pauseCursor = 0;
                            }
                    }
                    break;

                case STATE_OPTIONS:
                    // The option cursor wraps over the three text screens.
                    if (action == KEY_UP) {
                        --this.optionIndex;
                        if (this.optionIndex == -1) {
                            this.optionIndex = 2;
                        }
                    } else if (action == KEY_DOWN) {
                        ++this.optionIndex;
                        if (this.optionIndex == 3) {
                            this.optionIndex = 0;
                        }
                    }
                    if (action == SOFT_KEY_LEFT || action == KEY_FIRE) {
                        switch(this.optionIndex) {
                            case 0:
                                this.setState(STATE_INTRO_TEXT);
                                break;
                            case 1:
                                this.setState(STATE_HELP_TEXT);
                                break;
                            case 2:
                                this.setState(STATE_CONTROLS_TEXT);
                        }
                    }
                    if (action == SOFT_KEY_RIGHT) {
                        // fromPause decides which menu the options screen goes back to.
                        if (!this.fromPause) {
                            this.setState(STATE_MAIN_MENU);
                        } else {
                            this.setState(STATE_PAUSE_MENU);
                        }
                    }
                    break;
                case STATE_ABOUT:
                    if (action == SOFT_KEY_RIGHT) {
                        this.setState(STATE_MAIN_MENU);
                    }
                    break;
                case STATE_SKILL:
                    // The right soft key only clears showingSkills. drawSkillView sees this on its
                    // next paint and switches back to STATE_GAME.
                    if (action == SOFT_KEY_RIGHT) {
                        this.showingSkills = false;
                    }
                    if (action == KEY_RIGHT) {
                        // skillView 0 is the status page and 1 the skill list; right and left
                        // switch between them.
                        if (this.skillView == 0) {
                            this.skillView = 1;
                        }
                    } else if (action == KEY_LEFT && this.skillView == 1) {
                        this.skillView = 0;
                    }
                    if(this.skillView==1)
                    {
                        if (action == KEY_DOWN) {
                            // The selected skill ranges from 0 to characterLevel - 1 for the current
                            // level.
                            if(this.skillLevels[this.level-1]<this.characterLevel[this.level-1]-1)
                            {
                                ++this.skillLevels[this.level-1];
                            }
                        } else if (action == KEY_UP) {
                            if(this.skillLevels[this.level-1]>0)
                            {
                                --this.skillLevels[this.level-1];
                            }
                        }
                    }
                    break;
                case STATE_MAP:
                    switch(action) {
                        // Leaving the map view restores the offsets saved when it opened, so
                        // browsing does not move the exploration scroll.
                        case SOFT_KEY_RIGHT:
                            this.setState(STATE_GAME);
                            this.map.offsetX = this.savedMapX;
                            this.map.offsetY = this.savedMapY;
                            break;
                        case KEY_UP:
                            // drawGame scrolls the map 8 pixels per paint in this direction until
                            // keyReleased clears it.
                            this.moveDir = 1;
                            break;
                        case KEY_LEFT:
                            this.moveDir = 3;
                            break;
                        case KEY_RIGHT:
                            this.moveDir = 4;
                            break;
                        case KEY_DOWN:
                            this.moveDir = 2;
                    }
                    break;
                case STATE_LOADING:
                    // Any key here also runs startChapter, which drawGame would otherwise run on
                    // the next game paint anyway.
                    this.startChapter();
                    break;
                case STATE_INTRO_TEXT:
                    if (action == SOFT_KEY_RIGHT) {
                        this.setState(STATE_OPTIONS);
                        this.introPage = 0;
                    }
                    break;
                case STATE_HELP_TEXT:
                    if (action == SOFT_KEY_RIGHT) {
                        this.setState(STATE_OPTIONS);
                        this.helpPage = 0;
                    }
                    break;
                case STATE_CONTROLS_TEXT:
                    if (action == SOFT_KEY_RIGHT) {
                        this.setState(STATE_OPTIONS);
                        this.controlsPage = 0;
                    }
                    break;
                case STATE_NO_SAVE:
                    if (action == SOFT_KEY_RIGHT) {
                        this.setState(STATE_MAIN_MENU);
                    }
                    break;
                case STATE_LOGO:
                default:

            }
        }

    }

    public void drawSideMenu(Graphics g) {
        if (this.menuOpen) {
            // menuSlide climbs to 4 while the menu is open and falls back to 0 once it is closed,
            // one step per paint, so the panel slides 64 pixels in or out.
            if (this.menuSlide < 4) {
                ++this.menuSlide;
            }
        } else if (this.menuSlide <= 7 && this.menuSlide > 0) {
            --this.menuSlide;
        }

        if (this.menuSlide != 0) {
            this.loadImage(7);
            this.loadImage(8);
            g.drawImage(this.images[7], SCREEN_WIDTH - 16 * this.menuSlide, 0, TOP_LEFT);
            // The cursor arrow moves with the panel: at menuSlide 4 it sits at x 181, and each
            // item is 24 pixels lower. Example: menuCursor 2 puts it at y 72.
            g.drawImage(this.images[8], 245 - 16 * this.menuSlide, 24 + 24 * this.menuCursor, TOP_LEFT);
        } else {
            // Once the panel is fully closed, slots 7, 8 and 44 are released.
            this.images[44] = null;
            this.images[7] = null;
            this.images[8] = null;
        }

    }

    protected void keyReleased(int keyCode) {
        // Releasing any key stops walking or map scrolling, because both read moveDir on every
        // paint.
        switch(this.state) {
            case STATE_GAME:
            case STATE_MAP:
                this.moveDir = 0;
        }

    }

    void drawAnchored(Graphics g, int srcX, int srcY, int width, int height, Image image, int x, int y, int anchor) {
        // Unlike drawRegion and drawClipped, this method saves the caller's clip and restores it
        // afterwards.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int dx = 0;
        int dy = 0;
        // The anchor only moves the box: dx and dy shift x and y to its top-left corner. Example:
        // HCENTER with width 40 at x 100 puts the box at x 80.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            dx = width / 2;
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            dx = width;
        }

        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            dy = height / 2;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            dy = height;
        }

        g.setClip(x - dx, y - dy, width, height);
        g.drawImage(image, x - dx - srcX, y - dy - srcY, TOP_LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    void drawDialog(Graphics g) {
        // Each index chooses the talk sprite frame. Indices 2, 4, 8 and 9 set dialogFlag, so the
        // story plays as blocks 0-2, 3-4, 5-8 and 9, and each block ends with the key that leaves
        // its last page.
        switch(this.dialogIndex) {
            case 0:
                this.talkAlign = 2;
                break;
            case 1:
                this.talkAlign = 0;
                break;
            case 2:
                this.talkAlign = 2;
                this.dialogFlag = true;
                break;
            case 3:
                this.talkAlign = 2;
                this.dialogFlag = false;
                break;
            case 4:
                this.talkAlign = 1;
                this.dialogFlag = true;
                break;
            case 5:
                this.talkAlign = 2;
                this.dialogFlag = false;
                break;
            case 6:
                this.talkAlign = 0;
                break;
            case 7:
                this.talkAlign = 2;
                break;
            case 8:
                this.talkAlign = 2;
                this.dialogFlag = true;
                break;
            case 9:
                this.talkAlign = 2;
                this.dialogFlag = true;
                break;
            default:
                break;
        }

        // The talk sprite has three frames, which talkAlign chooses among.
        if (this.talkSprite == null) {
            this.talkSprite = this.createSprite("talk", 3, 1);
        }

        // dialogPos is compared before it is incremented, so the first five calls draw the talk
        // sprite at x 1 to 5 while keys are disabled.
        if (this.dialogPos++ < 5) {
            this.controlsEnabled = false;
            this.talkSprite.drawFrameAligned(g, this.dialogPos, 5, this.talkAlign, TOP_LEFT);
        } else if (this.dialogPos >= 5 && this.dialogPos <= 30) {
            this.talkSprite.drawFrameAligned(g, 5, 5, this.talkAlign, TOP_LEFT);
            g.setColor(16777215);
            g.drawRect(2, 29, 236, this.dialogPos * 6 - 10);
            g.setColor(3342540);
            g.drawRect(3, 30, 234, this.dialogPos * 6 - 12);
            g.setColor(6711039);
            g.drawRect(1, 28, 238, this.dialogPos * 6 - 8);
            g.setColor(16777215);
            g.fillRect(4, 31, 233, this.dialogPos * 6 - 13);
        } else if (this.dialogPos > 30) {
            this.talkSprite.drawFrameAligned(g, 5, 5, this.talkAlign, TOP_LEFT);
            g.setColor(16777215);
            g.drawRect(2, 29, 236, 170);
            g.setColor(3342540);
            g.drawRect(3, 30, 234, 168);
            g.setColor(6711039);
            g.drawRect(1, 28, 238, 172);
            g.setColor(16777215);
            g.fillRect(4, 31, 233, 167);
            g.setColor(0);

            // 每行10个字，最多显示7行
            for(int line = this.dialogScroll; line < this.storyText[this.dialogIndex].length() / 10 + 1 && line < this.dialogScroll + 7; ++line) {
                int end = line * 10 + 10 > this.storyText[this.dialogIndex].length() ? this.storyText[this.dialogIndex].length() : line * 10 + 10;
                if (end == line * 10 + 10) {
                    // Lines are drawn 22 pixels apart from y 35, counted from the first visible
                    // line.
                    g.drawString(this.storyText[this.dialogIndex].substring(line * 10, end), 120, 35 + (line - this.dialogScroll) * 22, TOP_HCENTER);
                } else {
                    g.drawString(this.storyText[this.dialogIndex].substring(line * 10, end), 120, 35 + (line - this.dialogScroll) * 22, TOP_HCENTER);
                }
            }

            // Keys come back only from dialogPos 39, about eight paints after the text first
            // appears.
            if (this.dialogPos > 38) {
                this.controlsEnabled = true;
            }
        }

    }

    void drawGame(Graphics g) {
        switch(this.state) {
            case STATE_GAME:
                if (this.counter < 5) {
                    ++this.counter;
                }

                // Exploration only runs while frame is below 27. Once a battle passes its stripe
                // intro, only the battle and the overlays below are drawn.
                if (this.frame < 27) {
                    if (this.moveDir != 0) {
                        // Boss battles start only on exact hero positions and scroll offsets for
                        // each chapter and character level; enemyId 56-59 chooses the boss.
                        if (this.level == 1 && this.heroX == 64 && this.heroY == 28 && this.map.offsetX == 0 && this.map.offsetY == 0 && this.chapter == 1) {
                            this.enemyId = 56;
                            this.inBattle = true;
                            this.levelWon = false;
                            // dialogPos is reset because the play keys require it to be 0.
                            this.dialogPos = 0;
                        } else if (this.level == 2 && this.heroX >= 96 && this.heroY == 24 && this.map.offsetX <= -96 && this.map.offsetY == 0 && this.chapter == 1) {
                            this.enemyId = 57;
                            this.inBattle = true;
                            this.levelWon = false;
                            this.dialogPos = 0;
                        } else if (this.level == 1 && this.heroX == 16 && this.heroY == 12 && this.map.offsetX == 0 && this.map.offsetY == 0 && this.chapter == 2) {
                            this.enemyId = 58;
                            this.inBattle = true;
                            this.levelWon = false;
                            this.dialogPos = 0;
                        } else if (this.level == 2 && this.heroX == 16 && this.heroY == 16 && this.map.offsetX == 0 && this.map.offsetY == 0 && this.chapter == 2) {
                            this.enemyId = 58;
                            this.inBattle = true;
                            this.levelWon = false;
                            this.dialogPos = 0;
                        } else if (this.level == 1 && this.heroX == 112 && this.heroY == 108 && this.map.offsetX == 0 && this.map.offsetY == 0 && this.chapter == 3) {
                            this.enemyId = 59;
                            this.inBattle = true;
                            this.levelWon = false;
                            this.dialogPos = 0;
                            // The chapter 3 boss also moves the hero to y 60 on the map.
                            this.heroY = 60;
                        } else {
                            // Anywhere else, each paint with a direction held rolls for a battle:
                            // a roll of 4, about one chance in twenty, starts one with an enemyId
                            // below 56.
                            this.roll = Math.abs(this.random.nextInt()) % 20;
                            if (this.roll == 4) {
                                this.random.nextInt();
                                this.enemyId = Math.abs(this.random.nextInt()) % 56;
                                this.inBattle = true;
                                this.levelWon = false;
                            }
                        }
                    }

                    // One 8-pixel step per key event: keyPending is cleared at the end, and
                    // keyRepeated sets it again while a key is held.
                    if (!this.inBattle && this.keyPending) {
                        switch(this.moveDir) {
                            case 1:
                                // The hero moves only when canStep returns false for the next
                                // tile; otherwise only the walking animation advances.
                                if(!canStep(1))
                                {
                                    // While the map can still scroll (offsetY + 8 below 0), the
                                    // hero walks up to the screen middle and the map scrolls from
                                    // then on. At the top edge the hero walks on up to y 8, and
                                    // the offset is pinned at 0.
                                    if(map.offsetY + 8 < 0)
                                    {
                                        if(heroY>SCREEN_HEIGHT / 2)
                                        {
                                            this.heroY -= 8;
                                            scrolled=true;
                                        }else
                                        {
                                            scrolled=false;
                                        }
                                    }
                                    else
                                    {
                                        if(heroY>8)
                                        {
                                            this.heroY -= 8;
                                            scrolled=true;
                                        }else
                                        {
                                            scrolled=false;
                                        }
                                    }
                                    // scrolled is true when the hero itself moved, and only
                                    // otherwise does the map shift. Example: offsetY -16 with the
                                    // hero at the middle becomes -8 while the hero stays put.
                                    if (map.offsetY + 8 < 0) {
                                        if (!scrolled) {
                                            map.offsetY += 8;
                                        }
                                    } else {
                                        map.offsetY = 0;
                                    }
                                }
                                ++this.animFrame;
                                if (this.animFrame == 3) {
                                    this.animFrame = 0;
                                }

                                // Up uses frames 6-8 of the character's 12-frame block; animFrame
                                // cycles 0, 1, 2, one step per move.
                                this.frameIndex = 6 + (this.level - 1) * 12 + this.animFrame;
                                break;
                            case 2:
                                if(!canStep(2))
                                {
                                    // Chapter 3's map scrolls down to -48 and the others to -64.
                                    // Past that limit the hero walks on down to y 292.
                                    if(chapter==3)
                                    {
                                        if(this.map.offsetY-8>-40)
                                        {
                                            if(heroY<SCREEN_HEIGHT / 2)
                                            {
                                                this.heroY += 8;
                                                scrolled=true;
                                            }else
                                            {
                                                scrolled=false;
                                            }

                                        }else
                                        {
                                            if(heroY<292)
                                            {
                                                this.heroY += 8;
                                                scrolled=true;
                                            }else
                                            {
                                                scrolled=false;
                                            }
                                        }

                                        if(this.map.offsetY-8>-40)
                                        {
                                            if(!scrolled)
                                            {
                                                this.map.offsetY -=8;
                                            }
                                        }else
                                        {
                                            // Once offsetY - 8 would reach -40 or lower, the
                                            // offset is set to -48. Example: in chapter 3 an
                                            // offset of -32 goes straight to -48.
                                            this.map.offsetY= -48;
                                        }
                                    }else
                                    {
                                        if(this.map.offsetY-8>-60)
                                        {
                                            if(heroY<SCREEN_HEIGHT / 2)
                                            {
                                                this.heroY += 8;
                                                scrolled=true;
                                            }else
                                            {
                                                scrolled=false;
                                            }

                                        }else
                                        {
                                            if(heroY<292)
                                            {
                                                this.heroY += 8;
                                                scrolled=true;
                                            }else
                                            {
                                                scrolled=false;
                                            }
                                        }

                                        if(this.map.offsetY-8>-60)
                                        {
                                            if(!scrolled)
                                            {
                                                this.map.offsetY -=8;
                                            }
                                        }else
                                        {
                                            this.map.offsetY= -64;
                                        }
                                    }
                                }
                                ++this.animFrame;
                                if (this.animFrame == 3) {
                                    this.animFrame = 0;
                                }

                                // Down uses frames 9-11, the same pose that loads and transitions
                                // use for a standing hero.
                                this.frameIndex = 9 + (this.level - 1) * 12 + this.animFrame;
                                break;
                            case 3:
                                if(!canStep(3))
                                {
                                    // Mirrors the up case horizontally: the hero walks to the
                                    // screen middle while the map can still scroll, and otherwise
                                    // down to x 0.
                                    if(map.offsetX + 8 < 0)
                                    {
                                        if(heroX>SCREEN_WIDTH / 2)
                                        {
                                            this.heroX -= 8;
                                            scrolled=true;
                                        }else
                                        {
                                            scrolled=false;
                                        }
                                    }
                                    else
                                    {
                                        if(heroX>0)
                                        {
                                            this.heroX -= 8;
                                            scrolled=true;
                                        }else
                                        {
                                            scrolled=false;
                                        }
                                    }

                                    if (map.offsetX + 8 < 0) {
                                        if (!scrolled) {
                                            map.offsetX += 8;
                                        }
                                    } else {
                                        map.offsetX = 0;
                                    }
                                }
                                ++this.animFrame;
                                if (this.animFrame == 3) {
                                    this.animFrame = 0;
                                }

                                // Left uses frames 0-2 of the character's block.
                                this.frameIndex = 0 + (this.level - 1) * 12 + this.animFrame;
                                break;
                            case 4:
                                if(!canStep(4))
                                {
                                    // Right scrolling stops at -272 in chapters 1 and 2 and at -80
                                    // in chapter 3; after that the hero walks on until x 232.
                                    if(chapter<3)
                                    {
                                        if(this.map.offsetX-8>-272)
                                        {
                                            if(heroX<SCREEN_WIDTH / 2)
                                            {
                                                this.heroX += 8;
                                                scrolled=true;
                                            }else
                                            {
                                                scrolled=false;
                                            }

                                        }else
                                        {
                                            if(heroX<232)
                                            {
                                                this.heroX += 8;
                                                scrolled=true;
                                            }else
                                            {
                                                scrolled=false;
                                            }
                                        }
                                    }
                                    else if(chapter==3)
                                    {
                                        if(this.map.offsetX-8>-80)
                                        {
                                            if(heroX<SCREEN_WIDTH / 2)
                                            {
                                                this.heroX += 8;
                                                scrolled=true;
                                            }else
                                            {
                                                scrolled=false;
                                            }

                                        }else
                                        {
                                            if(heroX<232)
                                            {
                                                this.heroX += 8;
                                                scrolled=true;
                                            }else
                                            {
                                                scrolled=false;
                                            }
                                        }
                                    }

                                    if(chapter<3)
                                    {
                                        if(this.map.offsetX-8>-272)
                                        {
                                            if(!scrolled)
                                            {
                                                this.map.offsetX -=8;
                                            }
                                        }else
                                        {
                                            this.map.offsetX= -272;
                                        }
                                    }else{
                                        if(chapter==3)
                                        {
                                            if(this.map.offsetX-8>-80)
                                            {
                                                if(!scrolled)
                                                {
                                                    this.map.offsetX -=8;
                                                }
                                            }else
                                            {
                                                this.map.offsetX= -80;
                                            }
                                        }
                                    }
                                }
                                ++this.animFrame;
                                if (this.animFrame == 3) {
                                    this.animFrame = 0;
                                }

                                // Right uses frames 3-5 of the character's block.
                                this.frameIndex = 3 + (this.level - 1) * 12 + this.animFrame;
                        }

                        this.keyPending = false;
                    }

                    // The map, the kulou markers and then the hero are drawn, with the hero's
                    // sprite drawn 8 pixels above heroY.
                    this.map.paint(g);
                    this.drawKuLou(g);
                    this.playerSprite.drawFrameAligned(g, this.heroX, this.heroY - 8, this.frameIndex, TOP_LEFT);
                    // setEnemyPattern runs on every exploration paint, including the battle frames
                    // before 27, so enemies, hit points, beats and the charge bar are fresh when
                    // the field appears.
                    this.setEnemyPattern();
                    // With the menu open, the map and markers are painted a second time, after the
                    // hero sprite, before the side menu slides over them.
                    if (this.menuOpen) {
                        this.map.paint(g);
                        this.drawKuLou(g);
                        this.drawSideMenu(g);
                        this.drawCornerSprite(g, 3, 2);
                        this.drawCornerSprite(g, 2, 1);
                    }
                }

                // Battle, victory, defeat and dialog are drawn in that order, so the dialog box
                // always lands on top.
                if (this.inBattle) {
                    this.drawBattle(g);
                }

                if (this.levelWon) {
                    this.drawWin(g);
                }

                if (this.gameOver) {
                    this.drawLose(g);
                }

                if (this.dialogMode) {
                    this.drawDialog(g);
                }

                // Soft key hints are shown only when nothing else uses the bottom corners and keys
                // are live.
                if (!this.dialogMode && !this.menuOpen && this.controlsEnabled && !this.levelWon) {
                    this.drawCornerSprite(g, 0, 2);
                    this.drawCornerSprite(g, 5, 1);
                }
                break;
            case STATE_PAUSE_MENU:
            case STATE_OPTIONS:
            case 106:
            case 108:
            case 109:
            case 110:
            default:
                break;
            case STATE_SKILL:
                this.drawSkillView(g);
                break;
            case STATE_MAP:
                g.setColor(16777215);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                switch(this.moveDir) {
                    case 1:
                        // The chapter 3 map does not scroll in the map view.
                        if(chapter==3)
                        {

                        }else
                        {
                            if (this.map.offsetY + 8 < 0) {
                                this.map.offsetY += 8;
                            } else {
                                this.map.offsetY = 0;
                            }
                        }
                        break;
                    case 2:
                        if(chapter==3)
                        {

                        }else
                        {
                            if(this.map.offsetY-8>-60)
                            {
                                this.map.offsetY -= 8;
                            }else
                            {
                                this.map.offsetY= -64;
                            }
                        }
                        break;
                    case 3:
                        if(chapter==3)
                        {

                        }else
                        {
                            if (this.map.offsetX + 8 < 0) {
                                this.map.offsetX += 8;
                            } else {
                                this.map.offsetX = 0;
                            }
                        }
                        break;
                    case 4:
                        if(chapter<3)
                        {
                            if(this.map.offsetX-8>-272)
                            {
                                this.map.offsetX -= 8;
                            }else
                            {
                                this.map.offsetX= -272;
                            }
                        }else if(chapter==3)
                        {

                        }
                }

                this.map.paint(g);
                // The map view draws mapLookImage over the centered map before the markers.
                g.drawImage(this.mapLookImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, HCENTER_VCENTER);
                this.drawKuLou(g);
                this.drawCornerSprite(g, 3, 1);
                break;
            case STATE_TRANSITION:
                this.map.paint(g);
                this.drawTransition(g);
                break;
            case STATE_LOADING:
                // Each loading paint runs startChapter, so loading lasts a single paint for
                // chapters 1-4.
                this.advanceChapter(g);
        }

    }

    /**
     * A cell of 0 with 0 hit points marks an empty slot. Current hit points start at the maximum.
     */
    void setEnemies(int cell0, int cell1, int cell2, int hp0, int hp1, int hp2) {
        this.enemyCells[0] = cell0;
        this.enemyCells[1] = cell1;
        this.enemyCells[2] = cell2;
        this.enemyMaxHp[0] = hp0;
        this.enemyMaxHp[1] = hp1;
        this.enemyMaxHp[2] = hp2;
        this.enemyHp[0] = this.enemyMaxHp[0];
        this.enemyHp[1] = this.enemyMaxHp[1];
        this.enemyHp[2] = this.enemyMaxHp[2];
    }

    void drawSkillView(Graphics g) {
        // globalTick only drives the animation here; wrapping at 100000 keeps the modulo values
        // going without overflow.
        ++this.globalTick;
        if (this.globalTick > 100000) {
            this.globalTick = 0;
        }

        if (this.showingSkills) {
            g.setColor(204, 255, 204);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

            // Thirty tiles of the slot 27 strip, 48 pixels apart, drift 6 pixels per tick over an
            // 8-tick cycle; the frame shown comes from the battle frame counter.
            for(int i = 0; i < 30; ++i) {
                this.drawRegion(g, i % 6 * 48 - this.globalTick % 8 * 6, (i % 5 - 1) * 48 + this.globalTick % 8 * 6, this.images[27], 32 * (this.frame % 4), 0, 32, 32, TOP_LEFT);
            }

            if (this.skillView == 0) {
                // The status page shows the character panel, the sprite, the hit point bar and the
                // level digit.
                g.drawImage(this.images[24], 10, 59, TOP_LEFT);
                switch(this.level) {
                    case 1:
                        this.loadImage(4);
                        this.drawRegion(g, 127, 216, this.images[4], 36, 0, 36, 38, TOP_LEFT);
                        break;
                    case 2:
                        this.loadImage(15);
                        this.drawRegion(g, 132, 216, this.images[15], 27, 0, 27, 36, TOP_LEFT);
                }

                g.setColor(16711680);
                // Hit points are clamped to the maximum before the bar is drawn, so the bar never
                // passes its 64-pixel width.
                if (this.hp > this.maxHp) {
                    this.hp = this.maxHp;
                }

                g.drawImage(this.bloodImage, 20, 235, HCENTER_VCENTER);
                g.drawString(this.hp + " / " + this.maxHp, 65, 239, TOP_HCENTER);
                g.setColor(12582912);
                // The width is the share of the maximum over 64 pixels. Example: 50 of 100 hit
                // points draws 32 pixels; the three rectangles give the bar its layered look.
                g.fillRect(35, 232, this.hp * 64 / this.maxHp, 5);
                g.setColor(16469805);
                g.fillRect(35, 233, this.hp * 64 / this.maxHp, 3);
                g.setColor(16761909);
                g.fillRect(35, 234, this.hp * 64 / this.maxHp, 1);
                if (this.manInfoSprite == null) {
                    this.manInfoSprite = this.createSprite("maninfor", 4, 1);
                }

                if (this.manInfoSprite != null) {
                    // manInfoSprite frames level - 1 and level + 1 are used, so level 1 shows
                    // frames 0 and 2 and level 2 frames 1 and 3.
                    this.manInfoSprite.drawFrameAligned(g, 118, 102, this.level - 1, TOP_LEFT);
                }

                this.manInfoSprite.drawFrameAligned(g, 118, 151, this.level + 1, TOP_LEFT);

                this.drawRegion(g, 164 + this.globalTick % 4, 230, this.images[9], 0, 0, 10, 11, TOP_LEFT);
                g.drawImage(this.levelImage, 118, 126, TOP_LEFT);
                // The digit sprite has frames 0..9. characterLevel is at most 5, so it always has a
                // frame.
                this.numSprite.drawFrameAligned(g, 145, 128, this.characterLevel[this.level - 1], TOP_LEFT);

                this.drawCornerSprite(g, 3, 1);
            } else if (this.skillView == 1) {
                g.drawImage(this.images[25], 10, 59, TOP_LEFT);

                // One row per unlocked skill, 17 pixels apart. The frames alternate by character,
                // so level 1 uses even frames and level 2 odd ones.
                for(int i = 0; i < this.characterLevel[this.level - 1]; ++i) {
                    this.skillSprite.drawFrameAligned(g, 103, 65 + 17 * i, i * 2 + (this.level - 1), TOP_LEFT);
                }

                if (this.level == 1) {
                    this.loadImage(4);
                    this.drawRegion(g, 14, 216, this.images[4], 36, 0, 36, 38, TOP_LEFT);
                } else if (this.level == 2) {
                    this.loadImage(15);
                    this.drawRegion(g, 19, 216, this.images[15], 27, 0, 27, 36, TOP_LEFT);
                }

                this.drawRegion(g, 5 - this.globalTick % 4, 230, this.images[9], 18, 0, 10, 11, TOP_LEFT);
                g.setColor(16711680);
                g.drawImage(this.bloodImage, 70, 235, HCENTER_VCENTER);
                g.drawString(this.hp + " / " + this.maxHp, 105, 239, TOP_HCENTER);
                g.setColor(12582912);
                g.fillRect(85, 232, this.hp * 64 / this.maxHp, 5);
                g.setColor(16469805);
                g.fillRect(85, 233, this.hp * 64 / this.maxHp, 3);
                g.setColor(16761909);
                g.fillRect(85, 234, this.hp * 64 / this.maxHp, 1);
                this.drawCornerSprite(g, 3, 1);
            }
        } else {
            // Leaving the skill screen goes back to play, and entering play frees this screen's
            // images.
            this.setState(STATE_GAME);
        }

    }

    /**
     * characterLevel follows kills as count/10 + 1 until it reaches 5, after which it is no
     * longer updated. On every tenth kill up to 50, hit points and the maximum are reset to 60 +
     * 20 * characterLevel. Example: the 10th kill gives level 2 and 100 hp, and the 40th gives
     * level 5 and 160 hp.
     */
    void addKill() {
        ++this.killCount[this.level - 1];
        if (this.characterLevel[this.level - 1] < 5) {
            this.characterLevel[this.level - 1] = this.killCount[this.level - 1] / 10 + 1;
        }

        if (this.killCount[this.level - 1] % 10 == 0 && this.killCount[this.level - 1] < 51) {
            this.hp = 60 + 20 * this.characterLevel[this.level - 1];
            this.maxHp = this.hp;
        }
    }

    /**
     * Save layout, one int per field: 0 chapter, 1-2 hero position, 3-4 map offsets stored negated
     * (as non-negative numbers), 5-8 kill counts and character levels for both levels, 9 level,
     * 10 hp, 11 stageIndex. Each field uses its own SaveStore and flush.
     */
    void saveGame() {
        this.saveField(0, this.chapter);
        this.saveField(1, this.heroX);
        this.saveField(2, this.heroY);
        this.saveField(3, -this.map.offsetX);
        this.saveField(4, -this.map.offsetY);
        this.saveField(5, this.killCount[0]);
        this.saveField(6, this.characterLevel[0]);
        this.saveField(7, this.killCount[1]);
        this.saveField(8, this.characterLevel[1]);
        this.saveField(9, this.level);
        this.saveField(10, this.hp);
        this.saveField(11, this.stageIndex);
    }

    /**
     * Order matters here. loadStage picks the chapter from stageIndex and computes maxHp from
     * level and characterLevel, so all of these must be read before it runs. Hit points are read but the
     * maximum comes only from loadStage.
     */
    void loadGame() {
        // chapter is read first; keyPressed treats 0 as no save, and loadStage is then skipped.
        this.chapter = this.readField(0);
        this.level = this.readField(9);
        this.hp = this.readField(10);
        this.heroX = this.readField(1);
        this.heroY = this.readField(2);
        this.killCount[0] = this.readField(5);
        this.characterLevel[0] = this.readField(6);
        this.killCount[1] = this.readField(7);
        this.characterLevel[1] = this.readField(8);
        this.stageIndex = this.readField(11);
        // The hero faces down after loading; animFrame keeps whatever value was last used.
        this.frameIndex = 9 + (this.level - 1) * 12 + this.animFrame;
        if(chapter!=0)
        {
            this.loadStage();
        }
        // Each value is the start of the next story block the saved progress has not reached; the
        // dialog shows when a transition sets dialogMode again.
        if(this.chapter==1&&this.level==1)
        {
            this.dialogIndex=3;
        }else
        if(this.chapter==1&&this.level==2)
        {
            this.dialogIndex=5;
        }else
        if(this.chapter==2&&(this.level==1||this.level==2))
        {
            this.dialogIndex=5;
        }else
        if(this.chapter==3&&this.level==1)
        {
            this.dialogIndex=9;
        }

    }

    void saveField(int index, int value) {
        // Each call builds its own SaveStore, sets one field and flushes, so one saveGame makes
        // twelve flushes.
        SaveStore store = new SaveStore();
        store.setInt(index, value);
        store.flush();
    }

    int readField(int index) {
        // A new SaveStore for each read; the value comes straight from its values array at the
        // given index.
        SaveStore store = new SaveStore();
        return store.values[index];
    }

    void drawDeathEffects(Graphics g) {
        // Every slot with a death playing is drawn in this one call, so callers place the call
        // where the dying slot falls in their draw order.
        for(int i = 0; i < 3; ++i) {
            if (this.deathPlaying[i]) {
                this.loadImage(36);
                // Each death lasts six calls. Frames 0-1 use the first 37-pixel column and rise 4
                // pixels per step, 2-3 use the second and 4-5 the third, both 32 pixels up. After
                // frame 5 the counter resets and the death ends. Example: frame 1 draws at
                // deathPosY - 34.
                if (this.deathFrames[i] < 2) {
                    this.drawRegion(g, this.deathPosX[i], this.deathPosY[i] - 30 - 4 * this.deathFrames[i], this.images[36], 0, 0, 37, 80, 0);
                } else if (this.deathFrames[i] < 4) {
                    this.drawRegion(g, this.deathPosX[i], this.deathPosY[i] - 30 - 32, this.images[36], 37, 0, 37, 80, 0);
                } else {
                    this.drawRegion(g, this.deathPosX[i], this.deathPosY[i] - 30 - 32, this.images[36], 74, 0, 37, 80, 0);
                }

                if (this.deathFrames[i] < 5) {
                    ++this.deathFrames[i];
                } else {
                    this.deathFrames[i] = 0;
                    this.deathPlaying[i] = false;
                }
            }
        }

    }

    void advanceChapter(Graphics g) {
        // Runs on each STATE_LOADING paint; startChapter switches into play at once.
        this.startChapter();
    }

    void startChapter() {
        if (this.chapter == 1) {
            // Chapter 1 keeps the map, position and stage that startNewGame set.
            this.setState(STATE_GAME);
            this.counter = 0;
            this.frameIndex = 9 + (this.level - 1) * 12;
            // maxHp follows the current character's level: 60 plus 20 per level, so 80 at level 1
            // and 160 at level 5.
            this.maxHp = 60 + 20 * this.characterLevel[this.level - 1];
        } else if (this.chapter == 2) {
            this.setState(STATE_GAME);
            this.map = new TileMap((byte)2, 0, -64);
            this.counter = 0;
            this.heroX = 64;
            this.heroY = 212;
            this.level = 1;
            this.frameIndex = 9 + (this.level - 1) * 12;
            this.maxHp = 60 + 20 * this.characterLevel[this.level - 1];
            // stageIndex 27 keeps a later loadStage in chapter 2, just as 54 does for chapter 3.
            this.stageIndex = 27;
        } else if (this.chapter == 3) {
            this.setState(STATE_GAME);
            this.map = new TileMap((byte)3, 0, -48);
            this.counter = 0;
            this.heroX = 16;
            this.heroY = 292;
            this.level = 1;
            this.frameIndex = 9 + (this.level - 1) * 12;
            this.maxHp = 60 + 20 * this.characterLevel[this.level - 1];
            this.stageIndex = 54;
        } else if (this.chapter == 4) {
            // After the third chapter the game returns to the main menu with inGame cleared.
            this.inGame = false;
            this.setState(STATE_MAIN_MENU);
        }

    }

    void setEnemyPattern() {
        this.hitEffectFrame = 0;
        // Besides the enemies, this method clears the beat count and restarts the charge bar.
        this.beatCount = 0;
        this.levelBarActive = true;
        this.hitEffect[0] = false;
        this.hitEffect[1] = false;
        this.hitEffect[2] = false;
        // Each case gives cells and maximum hit points. Random encounters use cells 4, 10 or 11
        // and 16 or 17 (x 160 or 200, one per row); bosses 56-59 fill only slot 1 in the middle
        // row. Example: id 0 places 70, 60 and 80 hit points in cells 4, 11 and 17.
        switch(this.enemyId) {
            case 0:
            case 9:
            case 18:
            case 27:
            case 54:
                this.setEnemies(4, 11, 17, 70, 60, 80);
                break;
            case 1:
            case 10:
            case 19:
                this.setEnemies(4, 0, 16, 60, 0, 80);
                break;
            case 2:
            case 11:
            case 20:
            case 21:
                this.setEnemies(4, 11, 17, 70, 60, 80);
                break;
            case 3:
            case 12:
            case 23:
                this.setEnemies(4, 10, 16, 70, 80, 60);
                break;
            case 4:
            case 22:
            case 24:
                this.setEnemies(4, 10, 16, 70, 90, 70);
                break;
            case 5:
            case 14:
                this.setEnemies(4, 10, 16, 70, 90, 80);
                break;
            case 6:
            case 13:
            case 16:
                this.setEnemies(4, 10, 16, 90, 70, 60);
                break;
            case 7:
            case 15:
            case 25:
                this.setEnemies(4, 0, 16, 90, 0, 80);
                break;
            case 8:
            case 17:
            case 26:
            case 30:
            case 39:
            case 40:
            case 48:
            case 49:
                this.setEnemies(4, 0, 16, 130, 0, 150);
                break;
            case 28:
            case 33:
            case 37:
            case 46:
                this.setEnemies(4, 0, 16, 100, 0, 110);
                break;
            case 29:
            case 31:
            case 34:
            case 38:
            case 41:
            case 43:
            case 47:
            case 51:
                this.setEnemies(4, 10, 16, 100, 110, 120);
                break;
            case 32:
                this.setEnemies(4, 10, 16, 200, 210, 320);
                break;
            case 35:
            case 42:
            case 44:
            case 52:
            case 53:
            case 55:
                this.setEnemies(4, 10, 16, 130, 140, 150);
                break;
            case 50:
                this.setEnemies(4, 10, 16, 160, 180, 170);
                break;
            case 56:
                this.setEnemies(0, 11, 0, 0, 250, 0);
                break;
            case 57:
            case 58:
                this.setEnemies(0, 10, 0, 0, 300, 0);
                break;
            case 59:
                this.setEnemies(0, 10, 0, 0, 500, 0);
                break;
            default:
                // Any id without a case gets two enemies, in the top and bottom rows.
                this.setEnemies(4, 0, 16, 100, 0, 110);
        }

    }

    void drawBattle(Graphics g) {
        // frame stops counting while paused and wraps from 1000 to 50, which stays above 41, so a
        // long battle keeps running.
        if (this.frame < 1000) {
            if (!this.pauseRequested) {
                ++this.frame;
            }
        } else if (this.frame >= 1000) {
            this.frame = 50;
        }

        // While paused nothing of the battle is drawn or moved.
        if (!this.pauseRequested) {
            // The lane position is refreshed before drawing, so hit tests and the player sprite
            // use the lane chosen by the last key.
            this.updateLane();
            this.drawBackground(g);
            this.checkPlayerHits();
            // The final boss's stage 2 attack adds lightning on the left of the field while its
            // slot 1 projectile is in flight. thunderFrame advances once per paint, and drawEnemy
            // resets it when the projectile leaves.
            if (this.projectileX[1] != 0 && this.enemyId == 59) {
                this.loadImage(22);
                this.loadImage(33);
                if (this.stage == 2) {
                    this.drawRegion(g, 5, 150, this.images[22], 166, 0, 75, 39, 0);
                    if (this.thunderFrame < 8) {
                        this.drawRegion(g, 5, 220 - 8 * this.thunderFrame, this.images[33], 0, 0, 5, 48, 0);
                        this.drawRegion(g, 20, 210 - 8 * this.thunderFrame, this.images[33], 0, 0, 5, 48, 0);
                        this.drawRegion(g, 60, 210 - 8 * this.thunderFrame, this.images[33], 0, 0, 5, 48, 0);
                        this.drawRegion(g, 75, 220 - 8 * this.thunderFrame, this.images[33], 0, 0, 5, 48, 0);
                    }

                    if (this.thunderFrame > 4) {
                        this.drawRegion(g, 15, 220 - 8 * (this.thunderFrame - 8), this.images[33], 5, 0, 3, 22, 0);
                        this.drawRegion(g, 30, 210 - 8 * (this.thunderFrame - 8), this.images[33], 5, 0, 3, 22, 0);
                        this.drawRegion(g, 50, 210 - 8 * (this.thunderFrame - 8), this.images[33], 5, 0, 3, 22, 0);
                        this.drawRegion(g, 65, 220 - 8 * (this.thunderFrame - 8), this.images[33], 5, 0, 3, 22, 0);
                    }

                    if (this.thunderFrame > 8) {
                        this.drawRegion(g, 5, 220 - 8 * (this.thunderFrame - 14), this.images[33], 0, 0, 5, 8 * (this.thunderFrame - 8), 0);
                        this.drawRegion(g, 20, 210 - 8 * (this.thunderFrame - 14), this.images[33], 0, 0, 5, 8 * (this.thunderFrame - 8), 0);
                        this.drawRegion(g, 60, 210 - 8 * (this.thunderFrame - 14), this.images[33], 0, 0, 5, 8 * (this.thunderFrame - 8), 0);
                        this.drawRegion(g, 75, 220 - 8 * (this.thunderFrame - 14), this.images[33], 0, 0, 5, 8 * (this.thunderFrame - 8), 0);
                    }

                    ++this.thunderFrame;
                }
            }

            this.drawProjectiles(g);
            this.updateEnemyAttacks(g);
            this.drawEnemies(g);
            // Bosses 57-59 set bossFlag and drawEnemy draws the player for them, so the player is
            // not drawn twice.
            if (!this.gameOver && !this.bossFlag) {
                this.drawPlayer(g);
            }

        }
    }

    //绘制所有敌人及其状态
//根据敌人的不同类型和状态，绘制相应的图像效果
    void drawEnemies(Graphics g) {
        // Nothing shows before frame 42, after the field has slid in. bossFlag is cleared first
        // and set again by the boss cases on each paint.
        if (this.frame > 41) {
            this.bossFlag = false;
            switch(this.enemyId) {
                case 0:
                case 1:
                case 2:
                case 9:
                case 10:
                case 11:
                case 18:
                case 19:
                case 20:
                case 27:
                case 54:
                case 55:
                    // Random encounters choose each slot's image here. A slot whose death is
                    // playing is replaced by drawDeathEffects at its place in the draw order, and
                    // only the first dying slot in slot order is checked.
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    }
                    break;
                case 3:
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    }
                    break;
                case 4:
                case 13:
                case 22:
                case 28:
                case 29:
                case 31:
                case 37:
                case 38:
                case 41:
                case 42:
                case 46:
                case 47:
                case 51:
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 2);
                    }
                    break;
                case 5:
                case 14:
                case 24:
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 2);
                    }
                    break;
                case 6:
                case 16:
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    }
                    break;
                case 7:
                case 15:
                case 25:
                case 32:
                case 33:
                case 34:
                case 39:
                case 43:
                case 48:
                case 52:
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 28, 46, 46, 0, 3, 1, 2, 2);
                    }
                    break;
                case 8:
                case 17:
                case 26:
                case 30:
                case 35:
                case 40:
                case 44:
                case 49:
                case 50:
                case 53:
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 6, 42, 48, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 6, 42, 48, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 6, 42, 48, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 6, 42, 48, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 6, 42, 48, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 6, 42, 48, 0, 3, 1, 2, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 6, 42, 48, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 6, 42, 48, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 6, 42, 48, 0, 3, 1, 2, 2);
                    }
                    break;
                case 12:
                case 21:
                case 36:
                case 45:
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 2);
                    }
                    break;
                case 23:
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 28, 46, 46, 0, 1, 2, 3, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 28, 46, 46, 0, 1, 2, 3, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 28, 46, 46, 0, 1, 2, 3, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    }
                    break;
                case 56:
                    // Boss 56 keeps bossFlag false, so drawBattle draws the player for it.
                    this.drawEnemy(g, 30, 95, 80, 0, 3, 1, 2, 1);
                    this.drawDeathEffects(g);
                    break;
                case 57:
                    this.bossFlag = true;
                    this.drawEnemy(g, 31, 55, 71, 0, 3, 1, 2, 1);
                    this.drawDeathEffects(g);
                    break;
                case 58:
                    this.bossFlag = true;
                    this.drawEnemy(g, 32, 59, 54, 0, 2, 0, 1, 1);
                    this.drawDeathEffects(g);
                    break;
                case 59:
                    this.bossFlag = true;
                    this.drawEnemy(g, 34, 68, 110, 0, 3, 1, 2, 1);
                    this.drawDeathEffects(g);
                    break;
                default:
                    if (this.deathPlaying[0]) {
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[1]) {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawDeathEffects(g);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    } else if (this.deathPlaying[2]) {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawDeathEffects(g);
                    } else {
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 0);
                        this.drawEnemy(g, 26, 43, 50, 0, 3, 1, 2, 1);
                        this.drawEnemy(g, 23, 37, 38, 0, 3, 1, 2, 2);
                    }
                    break;
            }

            // Enemy hit point bars are drawn last, over the enemies and their projectiles.
            this.drawHealthBars(g);
        }

    }

    void updateBgIndex() {
        // bgIndex comes from enemyCycle at the current stageIndex. drawBackground reads the entry
        // before it on the black frame.
        this.bgIndex = this.enemyCycle[this.stageIndex];
    }

    /**
     * Frames are columns in a horizontal strip, so source x is frame * frameWidth. idle, hurt,
     * charge and fire pick which column to show. slot is the enemy index 0..2 whose cell comes
     * from enemyCells.
     */
    void drawEnemy(Graphics g, int imageIndex, int frameWidth, int frameHeight, int idleFrame, int hurtFrame, int chargeFrame, int fireFrame, int slot) {
        // For boss images the player is drawn first so the boss overlaps it. Image 32 draws the
        // player before the boss for stage 1, and for stage 2 while no ring is in flight; stage 2
        // rings draw it below, layered between its projectile rows.
        if (imageIndex >= 31) {
            if (!this.gameOver && imageIndex != 32) {
                this.drawPlayer(g);
            }

            if (!this.gameOver && imageIndex == 32 && this.stage == 1) {
                this.drawPlayer(g);
            }
        }

        // The enemy's image slot may have been freed after the last battle, so it is reloaded
        // here.
        this.loadImage(imageIndex);
        // Per-image placement tweaks, also used for the saved death positions.
        if (imageIndex == 6) {
            this.offsetY = -10;
            this.offsetX = -2;
        } else if ( imageIndex == 26) {
            this.offsetY = -12;
            this.offsetX = -5;
        } else if (imageIndex == 23) {
            this.offsetX = 0;
            this.offsetY = 2;
        } else if (imageIndex == 28) {
            this.offsetY = -8;
            this.offsetX = -2;
        } else if (imageIndex == 30) {
            this.offsetX = -50;
            this.offsetY = -40;
        } else if (imageIndex == 31) {
            this.offsetX = 0;
            this.offsetY = -35;
        } else if (imageIndex == 34) {
            this.offsetX = -10;
            this.offsetY = -73;
        }else if (imageIndex == 32) {
            this.offsetX = 0;
            this.offsetY = -20;
        }else{
            this.offsetX=0;
            this.offsetY=0;
        }

        // Hit tests run once per drawEnemy call, so up to three times per paint, with hitFlags
        // keeping each shot from counting twice. They run after offsetX and offsetY are set, which
        // the stored death position uses.
        this.updateShotHits();
        // Only the projectile part below runs for an empty slot.
        if (this.enemyCells[slot] != 0) {
            if (!this.gameOver && imageIndex == 32 && this.stage == 2 && this.projectileX[slot] == 0) {
                this.drawPlayer(g);
            }

            int cellX = this.laneXs[this.enemyCells[slot]];
            int cellY = this.laneYs[this.enemyCells[slot]];
            // Hurt takes priority over an attack: while hitEffect is set, that slot's attack
            // animation waits.
            if (this.hitEffect[slot]) {
                this.drawRegion(g, cellX + this.offsetX, cellY + this.offsetY, this.images[imageIndex], hurtFrame * frameWidth, 0, frameWidth, frameHeight, 0);
                ++this.hitEffectFrame;
                this.loadImage(11);
                // Steps 1-2 draw a small spark and steps 3-4 a wider one; the shared counter then
                // resets and the hurt state ends.
                switch(this.hitEffectFrame) {
                    case 1:
                    case 2:
                        this.drawRegion(g, cellX + 25 + this.offsetX, cellY + 12 + this.offsetY, this.images[11], 17, 0, 9, 17, TOP_LEFT);
                        break;
                    case 3:
                    case 4:
                        this.drawRegion(g, cellX + 5 + this.offsetX, cellY + this.offsetY + 20, this.images[11], 26, 0, 20, 17, TOP_LEFT);
                        this.drawRegion(g, cellX + 5 + this.offsetX, cellY + this.offsetY + 20, this.images[11], 0, 0, 17, 17, TOP_LEFT);
                }

                if (this.hitEffectFrame > 4) {
                    this.hitEffectFrame = 0;
                    this.hitEffect[slot] = false;
                }
            } else if (this.enemyAttacking[slot]) {
                // Attack steps: 1-2 show the charge column (the final boss adds a charge effect),
                // 3-4 the fire column, and 5 launches the projectile 29 pixels left of the cell
                // and ends the attack. Example: cell 10 launches at x 131, y 229.
                ++this.hitEffectFrame;
                if (this.hitEffectFrame < 3) {
                    this.drawRegion(g, cellX + this.offsetX, cellY + this.offsetY, this.images[imageIndex], chargeFrame * frameWidth, 0, frameWidth, frameHeight, 0);
                    if (imageIndex == 34) {
                        this.loadImage(22);
                        this.drawRegion(g, cellX - 14 + this.offsetX, cellY + 22 + this.offsetY, this.images[22], 50, 0, 27, 22, 0);
                    }
                } else if (this.hitEffectFrame < 5) {
                    if (imageIndex == 26) {
                        this.drawRegion(g, cellX + this.offsetX - 29, cellY + this.offsetY, this.images[imageIndex], fireFrame * frameWidth, 0, frameWidth, frameHeight, TOP_LEFT);
                    } else {
                        this.drawRegion(g, cellX + this.offsetX, cellY + this.offsetY, this.images[imageIndex], fireFrame * frameWidth, 0, frameWidth, frameHeight, TOP_LEFT);
                    }
                } else if (this.hitEffectFrame == 5) {
                    this.projectileX[slot] = cellX - 29;
                    this.projectileY[slot] = cellY + 4;
                    this.hitEffectFrame = 0;
                    this.enemyAttacking[slot] = false;
                    this.drawRegion(g, cellX + this.offsetX, cellY + this.offsetY, this.images[imageIndex], fireFrame * frameWidth, 0, frameWidth, frameHeight, 0);
                }
            } else {
                this.drawRegion(g, cellX + this.offsetX, cellY + this.offsetY, this.images[imageIndex], idleFrame * frameWidth, 0, frameWidth, frameHeight, 0);
            }
        }

        // Projectiles of dead slots stop moving, and once a victory starts none move.
        if (this.projectileX[slot] != 0 && !this.levelWon && this.enemyHp[slot] > 0) {
            // Boss image 31 moves 16 pixels a step, image 34 moves 16 in stage 1 and 6 in stage 2,
            // and the rest move 8.
            if (imageIndex == 31) {
                this.projectileX[slot] -= 16;
            } else if (imageIndex == 34) {
                if(stage==1)
                {
                    this.projectileX[slot] -= 16;
                }else if(stage==2)
                {
                    this.projectileX[slot] -= 6;
                }
            }else {
                this.projectileX[slot] -= 8;
            }


            // The projectile alternates between two frames on each 8-pixel step.
            if (imageIndex == 23) {
                this.loadImage(19);
                if (this.projectileX[slot] % 16 < 8) {
                    this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] - 4, this.images[19], 0, 0, 29, 42, 0);
                } else {
                    this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] - 4, this.images[19], 85, 0, 36, 42, 0);
                }
            } else if (imageIndex == 26) {
                this.loadImage(19);
                if (this.projectileX[slot] % 16 < 8) {
                    this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] - 4, this.images[19], 0, 0, 29, 42, 0);
                } else {
                    this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] - 4, this.images[19], 85, 0, 36, 42, 0);
                }
            } else if (imageIndex == 28) {
                this.loadImage(29);
                this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] + 4, this.images[29], 2, 0, 43, 32, TOP_LEFT);
            } else if (imageIndex == 6) {
                this.loadImage(29);
                this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] + 4, this.images[29], 2, 0, 43, 32, TOP_LEFT);
            } else if (imageIndex == 30) {
                if(stage==1)
                {
                    this.loadImage(29);
                    this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] + 4, this.images[29], 2, 0, 43, 32, TOP_LEFT);
                }else if(stage==2)
                {
                    this.loadImage(22);
                    if (this.projectileX[slot] % 16 < 8) {
                        this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] - 8, this.images[22], 100, 0, 38, 39, 0);
                    } else {
                        this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] - 8, this.images[22], 134, 0, 32, 39, 0);
                    }
                }
            } else if (imageIndex == 31) {
                this.loadImage(14);
                if(stage==1)
                {
                    this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] - 10, this.images[14], 0, 0, 39, 20, 0);
                }else if(stage==2)
                {
                    // Boss image 31 in stage 2 follows a diagonal: x is half of projectileX and y
                    // rises as it goes. Example: projectileX 131 draws at x 65, y 45.
                    this.drawRegion(g, this.projectileX[slot]/2, 160-this.projectileX[slot]/2 -50, this.images[14], 87, 0, 69, 50, 0);
                }
            } else if (imageIndex == 32) {
                if(stage==1)
                {
                    this.loadImage(20);
                    this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] - 13, this.images[20], 191, 0, 60, 15, 0);
                }else if(stage==2)
                {
                    this.loadImage(16);
                    // lane / 6 is the player's row. Example: for lane 7 (row 1) the player is
                    // drawn after the top two rows of rings and before the bottom one.
                    switch(this.lane/6)
                    {
                        case 0:
                            this.drawRegion(g, this.projectileX[slot], this.laneYs[0] + 20, this.images[16], 109, 0, 29, 17, 0);
                            if(!gameOver)
                            {
                                this.drawPlayer(g);
                            }
                            this.drawRegion(g, this.projectileX[slot], this.laneYs[6] + 20, this.images[16], 109, 0, 29, 17, 0);
                            this.drawRegion(g, this.projectileX[slot], this.laneYs[12] + 20, this.images[16], 109, 0, 29, 17, 0);
                            break;
                        case 1:
                            this.drawRegion(g, this.projectileX[slot], this.laneYs[0] + 20, this.images[16], 109, 0, 29, 17, 0);
                            this.drawRegion(g, this.projectileX[slot], this.laneYs[6] + 20, this.images[16], 109, 0, 29, 17, 0);
                            if(!gameOver)
                            {
                                this.drawPlayer(g);
                            }
                            this.drawRegion(g, this.projectileX[slot], this.laneYs[12] + 20, this.images[16], 109, 0, 29, 17, 0);
                            break;
                        case 2:
                            this.drawRegion(g, this.projectileX[slot], this.laneYs[0] + 20, this.images[16], 109, 0, 29, 17, 0);
                            this.drawRegion(g, this.projectileX[slot], this.laneYs[6] + 20, this.images[16], 109, 0, 29, 17, 0);
                            this.drawRegion(g, this.projectileX[slot], this.laneYs[12] + 20, this.images[16], 109, 0, 29, 17, 0);
                            if(!gameOver)
                            {
                                this.drawPlayer(g);
                            }
                    }
                }


            } else if (imageIndex == 34) {
                this.loadImage(22);
                if(stage==1)
                {
                    this.drawRegion(g, this.projectileX[slot], this.projectileY[slot] - 20, this.images[22], 0, 0, 50, 18, 0);
                }else if(stage==2)
                {
                    this.loadImage(33);
                    if (this.thunderFrame < 8) {
                        this.drawRegion(g, 40, 140 - 8 * this.thunderFrame, this.images[33], 0, 0, 5, 48, 0);
                    }

                    if (this.thunderFrame > 4) {
                        this.drawRegion(g, 40, 140 - 8 * (this.thunderFrame - 8), this.images[33], 5, 0, 3, 22, 0);
                    }

                    if (this.thunderFrame > 8) {
                        this.drawRegion(g, 40, 140 - 8 * (this.thunderFrame - 14), this.images[33], 0, 0, 5, 8 * (this.thunderFrame - 8), 0);
                    }
                }
            }

            // A projectile counts as gone once it is fully past the left edge, given its 29-pixel
            // width, and thunderFrame is reset with it. Example: from x 131 at 8 per step this
            // happens after 20 steps, at -29.
            if (this.projectileX[slot] + 29 <= 0) {
                this.projectileX[slot] = 0;
                this.thunderFrame = 0;
            }
        }
        // Called for each slot drawn, so a row change can happen on more than one call in the same
        // paint.
        this.changeLanes();
    }

    //更新并绘制敌人攻击的逻辑
//检查敌人类型，更新攻击状态
    void updateEnemyAttacks(Graphics g) {
        if (this.frame > 41) {
            // Bosses attack every 30 frames from slot 1 and choose stage 1 or 2 at the start of
            // each attack.
            if (this.enemyId == 56 || this.enemyId == 57 || this.enemyId == 58 || this.enemyId == 59) {
                if (this.frame % 30 == 0 && this.enemyCells[1] != 0) {
                    if (Math.abs(this.random.nextInt()) % 8 == 1) {
                        this.stage = 2;
                    } else {
                        this.stage = 1;
                    }
                    // Setting enemyAttacking for a slot starts that slot's attack animation in
                    // drawEnemy, which launches a projectile on its fifth step.
                    this.enemyAttacking[1] = true;
                }
            } else if (this.frame % 15 == 1 && this.enemyCells[0] != 0) {
                // Normal enemies take turns on a 15-frame cycle at offsets 1, 7 and 14; empty
                // slots skip their turn.
                this.enemyAttacking[0] = true;
            } else if (this.frame % 15 == 7 && this.enemyCells[1] != 0) {
                this.enemyAttacking[1] = true;
            } else if (this.frame % 15 == 14 && this.enemyCells[2] != 0) {
                this.enemyAttacking[2] = true;
            }
        }

    }

    void drawKuLou(Graphics g) {
        g.setColor(16711680);
        if (this.kuLouImage == null) {
            this.kuLouImage = this.loadImageIfNull(this.kuLouImage, "kulou");
        }

        // The markers sit at fixed map positions shifted by the map offsets, so they scroll with
        // the map; chapter 3 has none.
        if (this.chapter == 1) {
            if (this.kuLouImage != null) {
                g.drawImage(this.kuLouImage, 72 + this.map.offsetX, 38 + this.map.offsetY, HCENTER_VCENTER);
                g.drawImage(this.kuLouImage, 200 + this.map.offsetX, 38 + this.map.offsetY, HCENTER_VCENTER);
            }
        } else if (this.chapter == 2) {
            if (this.kuLouImage != null) {
                g.drawImage(this.kuLouImage, 24 + this.map.offsetX, 22 + this.map.offsetY, HCENTER_VCENTER);
            }
        }

    }

    void changeLanes() {
        // Every 8th frame, with one chance in two, an enemy shifts one row toward the player's
        // row. Cells differ by 6 per row, so 3-5, 9-11 and 15-17 are the top, middle and bottom
        // rows of the enemy half.
        if (this.frame % 8 == 0 && Math.abs(this.random.nextInt()) % 2 == 1) {
            // With slots 0 and 2 filled, only slot 0 moves, and only between the top and middle
            // rows.
            if (this.enemyCells[0] != 0 && this.enemyCells[1] == 0 && this.enemyCells[2] != 0) {
                if (this.enemyCells[0] > 8 && this.lane < 3) {
                    if (this.enemyCells[0] == 9) {
                        this.enemyCells[0] = 3;
                    } else if (this.enemyCells[0] == 10) {
                        this.enemyCells[0] = 4;
                    } else if (this.enemyCells[0] == 11) {
                        this.enemyCells[0] = 5;
                    }
                } else if (this.enemyCells[0] < 6 && this.lane > 5) {
                    if (this.enemyCells[0] == 3) {
                        this.enemyCells[0] = 9;
                    } else if (this.enemyCells[0] == 4) {
                        this.enemyCells[0] = 10;
                    } else if (this.enemyCells[0] == 5) {
                        this.enemyCells[0] = 11;
                    }
                }
            } else if (this.enemyCells[0] == 0 && this.enemyCells[1] != 0 && this.enemyCells[2] != 0) {
                if (this.enemyCells[1] > 8 && this.lane < 3) {
                    if (this.enemyCells[1] == 9) {
                        this.enemyCells[1] = 3;
                    } else if (this.enemyCells[1] == 10) {
                        this.enemyCells[1] = 4;
                    } else if (this.enemyCells[1] == 11) {
                        this.enemyCells[1] = 5;
                    }
                } else if (this.enemyCells[1] < 6 && this.lane > 5) {
                    if (this.enemyCells[1] == 3) {
                        this.enemyCells[1] = 9;
                    } else if (this.enemyCells[1] == 4) {
                        this.enemyCells[1] = 10;
                    } else if (this.enemyCells[1] == 5) {
                        this.enemyCells[1] = 11;
                    }
                }
            } else if (this.enemyCells[0] != 0 && this.enemyCells[1] != 0 && this.enemyCells[2] == 0) {
                if (this.enemyCells[1] < 12 && this.lane > 11) {
                    if (this.enemyCells[1] == 9) {
                        this.enemyCells[1] = 15;
                    } else if (this.enemyCells[1] == 10) {
                        this.enemyCells[1] = 16;
                    } else if (this.enemyCells[1] == 11) {
                        this.enemyCells[1] = 17;
                    }
                } else if (this.enemyCells[1] > 14 && this.lane < 9) {
                    if (this.enemyCells[1] == 15) {
                        this.enemyCells[1] = 9;
                    } else if (this.enemyCells[1] == 16) {
                        this.enemyCells[1] = 10;
                    } else if (this.enemyCells[1] == 17) {
                        this.enemyCells[1] = 11;
                    }
                }
            } else if (this.enemyCells[0] == 0 && this.enemyCells[1] == 0 && this.enemyCells[2] != 0) {
                if (this.lane < 3) {
                    if (this.enemyCells[2] == 9) {
                        this.enemyCells[2] = 3;
                    } else if (this.enemyCells[2] == 10) {
                        this.enemyCells[2] = 4;
                    } else if (this.enemyCells[2] == 11) {
                        this.enemyCells[2] = 5;
                    } else if (this.enemyCells[2] == 15) {
                        this.enemyCells[2] = 9;
                    } else if (this.enemyCells[2] == 16) {
                        this.enemyCells[2] = 10;
                    } else if (this.enemyCells[2] == 17) {
                        this.enemyCells[2] = 11;
                    }
                } else if (this.lane < 9 && this.lane > 5) {
                    if (this.enemyCells[2] == 3) {
                        this.enemyCells[2] = 9;
                    } else if (this.enemyCells[2] == 4) {
                        this.enemyCells[2] = 10;
                    } else if (this.enemyCells[2] == 5) {
                        this.enemyCells[2] = 11;
                    } else if (this.enemyCells[2] == 15) {
                        this.enemyCells[2] = 9;
                    } else if (this.enemyCells[2] == 16) {
                        this.enemyCells[2] = 10;
                    } else if (this.enemyCells[2] == 17) {
                        this.enemyCells[2] = 11;
                    }
                } else if (this.lane > 11) {
                    if (this.enemyCells[2] == 9) {
                        this.enemyCells[2] = 15;
                    } else if (this.enemyCells[2] == 10) {
                        this.enemyCells[2] = 16;
                    } else if (this.enemyCells[2] == 11) {
                        this.enemyCells[2] = 17;
                    }

                    // This block runs after the middle-to-bottom block, so an enemy in the top row
                    // moves only to the middle in one pass. In the other order, a top-row enemy
                    // would drop two rows at once.
                    if (this.enemyCells[2] == 3) {
                        this.enemyCells[2] = 9;
                    } else if (this.enemyCells[2] == 4) {
                        this.enemyCells[2] = 10;
                    } else if (this.enemyCells[2] == 5) {
                        this.enemyCells[2] = 11;
                    }
                }
            } else if (this.enemyCells[0] != 0 && this.enemyCells[1] == 0 && this.enemyCells[2] == 0) {
                if (this.lane < 3) {
                    if (this.enemyCells[0] == 9) {
                        this.enemyCells[0] = 3;
                    } else if (this.enemyCells[0] == 10) {
                        this.enemyCells[0] = 4;
                    } else if (this.enemyCells[0] == 11) {
                        this.enemyCells[0] = 5;
                    } else if (this.enemyCells[0] == 15) {
                        this.enemyCells[0] = 9;
                    } else if (this.enemyCells[0] == 16) {
                        this.enemyCells[0] = 10;
                    } else if (this.enemyCells[0] == 17) {
                        this.enemyCells[0] = 11;
                    }
                } else if (this.lane < 9 && this.lane > 5) {
                    if (this.enemyCells[0] == 3) {
                        this.enemyCells[0] = 9;
                    } else if (this.enemyCells[0] == 4) {
                        this.enemyCells[0] = 10;
                    } else if (this.enemyCells[0] == 5) {
                        this.enemyCells[0] = 11;
                    } else if (this.enemyCells[0] == 15) {
                        this.enemyCells[0] = 9;
                    } else if (this.enemyCells[0] == 16) {
                        this.enemyCells[0] = 10;
                    } else if (this.enemyCells[0] == 17) {
                        this.enemyCells[0] = 11;
                    }
                } else if (this.lane > 11) {
                    if (this.enemyCells[0] == 9) {
                        this.enemyCells[0] = 15;
                    } else if (this.enemyCells[0] == 10) {
                        this.enemyCells[0] = 16;
                    } else if (this.enemyCells[0] == 11) {
                        this.enemyCells[0] = 17;
                    }

                    if (this.enemyCells[0] == 3) {
                        this.enemyCells[0] = 9;
                    } else if (this.enemyCells[0] == 4) {
                        this.enemyCells[0] = 10;
                    } else if (this.enemyCells[0] == 5) {
                        this.enemyCells[0] = 11;
                    }
                }
            } else if (this.enemyCells[0] == 0 && this.enemyCells[1] != 0 && this.enemyCells[2] == 0) {
                if (this.lane < 3) {
                    if (this.enemyCells[1] == 9) {
                        this.enemyCells[1] = 3;
                    } else if (this.enemyCells[1] == 10) {
                        this.enemyCells[1] = 4;
                    } else if (this.enemyCells[1] == 11) {
                        this.enemyCells[1] = 5;
                    } else if (this.enemyCells[1] == 15) {
                        this.enemyCells[1] = 9;
                    } else if (this.enemyCells[1] == 16) {
                        this.enemyCells[1] = 10;
                    } else if (this.enemyCells[1] == 17) {
                        this.enemyCells[1] = 11;
                    }
                } else if (this.lane < 9 && this.lane > 5) {
                    if (this.enemyCells[1] == 3) {
                        this.enemyCells[1] = 9;
                    } else if (this.enemyCells[1] == 4) {
                        this.enemyCells[1] = 10;
                    } else if (this.enemyCells[1] == 5) {
                        this.enemyCells[1] = 11;
                    } else if (this.enemyCells[1] == 15) {
                        this.enemyCells[1] = 9;
                    } else if (this.enemyCells[1] == 16) {
                        this.enemyCells[1] = 10;
                    } else if (this.enemyCells[1] == 17) {
                        this.enemyCells[1] = 11;
                    }
                } else if (this.lane > 11) {
                    if (this.enemyCells[1] == 9) {
                        this.enemyCells[1] = 15;
                    } else if (this.enemyCells[1] == 10) {
                        this.enemyCells[1] = 16;
                    } else if (this.enemyCells[1] == 11) {
                        this.enemyCells[1] = 17;
                    }

                    if (this.enemyCells[1] == 3) {
                        this.enemyCells[1] = 9;
                    } else if (this.enemyCells[1] == 4) {
                        this.enemyCells[1] = 10;
                    } else if (this.enemyCells[1] == 5) {
                        this.enemyCells[1] = 11;
                    }
                }
            }
        }

    }

    void checkPlayerHits() {
        for(int i = 0; i < 3; ++i) {
            // A boss stage 2 attack hits on x alone: a projectile within 16 pixels of the player's
            // x hits in any row for 15 damage and keeps flying.
            if (Math.abs(this.projectileX[i] - this.laneX) < 16 && this.stage == 2 && !this.playerHit && this.enemyCells[i] != 0 && this.projectileX[i] != 0 && (this.enemyId == 56 || this.enemyId == 57 || this.enemyId == 58 || this.enemyId == 59)) {
                this.playerHit = true;
                this.hp -= 15;
            }

            // Ordinary hits compare centers, within 16 pixels across and 8 down. Example: with the
            // player in lane 7 (x 40, y 225) and a projectile from cell 10 at y 229, the y gap is
            // 6, and at x 51 the x gap is 10, so it hits and is removed.
            if (Math.abs(this.projectileX[i] + 15 - (this.laneX + 16)) < 16 && Math.abs(this.projectileY[i] + 8 - (this.laneY + 18)) < 8 && !this.playerHit && this.enemyCells[i] != 0 && this.projectileX[i] != 0) {
                // playerHit blocks further hits until drawPlayer's hurt animation ends six paints
                // later.
                this.playerHit = true;
                // Enemies 56, 58 and 59 deal 7 and every other enemy deals 3.
                if (this.enemyId != 56 && this.enemyId != 58 && this.enemyId != 59) {
                    this.hp -= 3;
                } else {
                    this.hp -= 7;
                }

                this.projectileX[i] = 0;
            }
        }

        // Hit points are clamped at 0 and the player's battle position is stored for the defeat
        // animation.
        if (this.hp <= 0) {
            this.hp = 0;
            this.gameOver = true;
            this.deathX = this.laneX;
            this.deathY = this.laneY;
        }

    }

    //更新敌人击中状态并判断胜利条件。
//检查玩家的攻击是否击中敌人，更新敌人的生命值和击中状态，并应用伤害。
//如果敌人被击中或死亡，触发相应的动画和特效。
//判断是否所有敌人都死亡，从而确定玩家胜利。
    void updateShotHits() {
        int i;
        // Basic shots deal 10 to any live enemy whose center is within 12 pixels across and 10
        // down. Example: level 1 in lane 7 fires at y 249. An enemy in cell 10 (y 225) gives a gap
        // of 253 - 246 = 7 and can be hit, while one in cell 4 (y 185) cannot.
        for(i = 0; i < 2; ++i) {
            for(int j = 0; j < 3; ++j) {
                if (this.enemyCells[j] != 0 && Math.abs(this.shotX[i] + 10 - (this.laneXs[this.enemyCells[j]] + 12)) < 12 && Math.abs(this.shotY[i] + 4 - (this.laneYs[this.enemyCells[j]] + 21)) < 10 && !this.hitFlags[i]) {
                    this.enemyHp[j] -= 10;
                    this.hitEffect[j] = true;
                    // A killed enemy's slot cell is set to 0 (empty) so it stops drawing and being
                    // hit. Its last position is kept for the death animation, using the same
                    // offsets as drawEnemy.
                    if (this.enemyHp[j] <= 0) {
                        this.enemyHp[j] = 0;
                        this.deathPosX[j] = this.laneXs[this.enemyCells[j]] + this.offsetX;
                        this.deathPosY[j] = this.laneYs[this.enemyCells[j]] + this.offsetY;
                        this.enemyCells[j] = 0;
                        this.deathPlaying[j] = true;
                    }

                    this.hitFlags[i] = true;
                    this.shotX[i] = 0;
                }
            }
        }

        for(i = 0; i < 3; ++i) {
            // Skills 4 and 5 hit every living enemy once when the skill shot passes x 120. Skill 2
            // and no active skill fall through here without damage.
            if (this.activeSkill != 1 && this.activeSkill != 3) {
                if (this.activeSkill == 4) {
                    // Example: a level 1 skill 4 shot starts at x 58 and moves 5 per paint, so it
                    // strikes on its 13th step, at x 123, dealing 35 to each.
                    if (this.shotX[2] > 120 && !this.hitFlags[2]) {
                        if (this.enemyHp[0] != 0) {
                            this.enemyHp[0] -= 35;
                            this.hitEffect[0] = true;
                        }

                        if (this.enemyHp[1] != 0) {
                            this.enemyHp[1] -= 35;
                            this.hitEffect[1] = true;
                        }

                        if (this.enemyHp[2] != 0) {
                            this.enemyHp[2] -= 35;
                            this.hitEffect[2] = true;
                        }

                        this.hitFlags[2] = true;
                    }

                    if (this.enemyHp[i] <= 0) {
                        // Marks a death animation only for an enemy that was alive this frame. A
                        // slot already at 0 with no cell does not replay it.
                        if (this.enemyHp[i] < 0 || this.enemyHp[i] == 0 && this.enemyCells[i] != 0) {
                            this.deathPosX[i] = this.laneXs[this.enemyCells[i]];
                            this.deathPosY[i] = this.laneYs[this.enemyCells[i]];
                            this.deathPlaying[i] = true;
                        }

                        this.enemyHp[i] = 0;
                        this.enemyCells[i] = 0;
                    }
                } else if (this.activeSkill == 5) {
                    // The same area hit for skill 5, at 50 damage. Example: level 2's skill 5
                    // starts at x 68 and moves 4 per paint, passing 120 on its 14th step.
                    if (120 - this.shotX[2] < 0 && !this.hitFlags[2]) {
                        if (this.enemyHp[0] != 0) {
                            this.enemyHp[0] -= 50;
                            this.hitEffect[0] = true;
                        }

                        if (this.enemyHp[1] != 0) {
                            this.enemyHp[1] -= 50;
                            this.hitEffect[1] = true;
                        }

                        if (this.enemyHp[2] != 0) {
                            this.enemyHp[2] -= 50;
                            this.hitEffect[2] = true;
                        }

                        this.hitFlags[2] = true;
                    }

                    if (this.enemyHp[i] <= 0) {
                        if (this.enemyHp[i] < 0 || this.enemyHp[i] == 0 && this.enemyCells[i] != 0) {
                            this.deathPosX[i] = this.laneXs[this.enemyCells[i]];
                            this.deathPosY[i] = this.laneYs[this.enemyCells[i]];
                            this.deathPlaying[i] = true;
                        }

                        this.enemyHp[i] = 0;
                        this.enemyCells[i] = 0;
                    }
                }
            } else if (Math.abs(this.shotX[2] + 12 - (this.laneXs[this.enemyCells[i]] + 12)) < 12 && Math.abs(this.shotY[2] + 12 - (this.laneYs[this.enemyCells[i]] + 21)) < 10 && !this.hitFlags[2] && this.shotX[2] > 60) {
                if (this.activeSkill == 1) {
                    this.enemyHp[i] -= 15;
                } else if (this.activeSkill == 3) {
                    this.enemyHp[i] -= 25;
                }

                this.hitEffect[i] = true;
                if (this.enemyHp[i] <= 0) {
                    this.enemyHp[i] = 0;
                    this.deathPosX[i] = this.laneXs[this.enemyCells[i]];
                    this.deathPosY[i] = this.laneYs[this.enemyCells[i]];
                    this.deathPlaying[i] = true;
                    this.enemyCells[i] = 0;
                }

                this.hitFlags[2] = true;
            }
        }

        // Victory needs all three slots at 0 hit points, which empty slots already are, and no
        // defeat in progress.
        if (this.enemyHp[0] == 0 && this.enemyHp[1] == 0 && this.enemyHp[2] == 0 && !this.gameOver) {
            this.levelWon = true;
        }

    }

    //游戏成功界面
    void drawWin(Graphics g) {
        // attacking is cleared on every victory paint, so no pending swing launches a shot.
        this.attacking = false;
        if (this.winImage == null) {
            this.winImage = this.loadImageIfNull(this.winImage, "win");
        }

        if (this.levelUpImage == null) {
            this.levelUpImage = this.loadImageIfNull(this.levelUpImage, "levelUp");
        }

        // winTimer runs 1-28. At 1-18 the banners rise, at 19 they hold, at 20-22 black bars close
        // in, at 23 the battle is torn down, at 24-27 stripes open onto the map, and at 28 play
        // resumes.
        if (this.winTimer < 28) {
            ++this.winTimer;
        }

        if (this.winTimer < 19) {
            // addKill runs when winTimer is 1, 9 or 17, so a victory left to play out counts three
            // kills; keyPressed's jump from 15 to 20 skips the third.
            if (this.winTimer % 8 == 1) {
                this.addKill();
            }

            this.updateBgIndex();
            if (this.winImage != null) {
                // The banner rises 6 pixels per paint from y 300. Example: winTimer 18 puts it at
                // 192, where the hold step keeps it.
                g.drawImage(this.winImage, 120, 300 - 6 * this.winTimer, HCENTER_VCENTER);
            }

            // The level-up banner shows when the kill count is a multiple of 10 below 51, the same
            // test addKill uses for raising hit points.
            if (this.killCount[this.level - 1] < 51 && this.killCount[this.level - 1] % 10 == 0 && this.levelUpImage != null) {
                g.drawImage(this.levelUpImage, 120, 300 - 6 * this.winTimer, HCENTER_VCENTER);
            }
        } else if (this.winTimer <= 19) {
            if (this.winImage != null) {
                g.drawImage(this.winImage, 120, 192, HCENTER_VCENTER);
            }

            if (this.killCount[this.level - 1] < 51 && this.killCount[this.level - 1] % 10 == 0 && this.levelUpImage != null) {
                g.drawImage(this.levelUpImage, 120, 270 - 6 * this.winTimer, HCENTER_VCENTER);
            }
        } else if (this.winTimer > 19 && this.winTimer < 23) {
            g.setColor(0);
            // The bars grow 16 pixels per paint from the top and the bottom. Example: winTimer 21
            // covers 80 pixels at the top.
            g.fillRect(0, 0, SCREEN_WIDTH, 16 * (this.winTimer - 16));
            g.fillRect(0, SCREEN_HEIGHT - 16 * (this.winTimer - 16), SCREEN_WIDTH, 16 * (this.winTimer - 11));
        } else if (this.winTimer == 23) {
            // All 45 image slots are freed before returning to the map, which reloads its own
            // tiles through initImages.
            for(int i = 0; i < 45; ++i) {
                this.images[i] = null;
            }

            this.inBattle = false;
            this.map.initImages();
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            // Setting frame to 0 lets exploration run again on the next paint.
            this.counter = 45;
            this.frame = 0;
            this.clearTick = 0;
        } else if (this.winTimer > 23 && this.winTimer < 28) {
            // Each 16-pixel stripe is 16 - 4 * (winTimer - 23) wide, from 12 at 24 down to 0 at
            // 27, uncovering the map.
            for(int i = 0; i < 15; ++i) {
                g.setColor(0);
                g.fillRect(16 * i, 0, 16 - 4 * (this.winTimer - 23), SCREEN_HEIGHT);
            }
        } else if (this.winTimer == 28) {
            this.levelWon = false;
            // A boss win goes to STATE_TRANSITION by direct assignment, skipping setState, and
            // counts one more kill.
            if (this.enemyId == 56 || this.enemyId == 57 || this.enemyId == 58 || this.enemyId == 59) {
                this.state = STATE_TRANSITION;
                this.transitionStep = 0;
                this.addKill();
            }

            this.winTimer = 0;
        }

        // Cleared last, after any drawBackground of this paint, so NUM3 stays refused between
        // victory paints.
        this.readyFlag = false;
    }

    void drawLose(Graphics g) {
        if (this.loseImage == null) {
            this.loseImage = this.loadImageIfNull(this.loseImage, "lose");
        }

        // winTimer runs 1-25. At 1-12 the defeat image rises, at 1-17 the banner climbs, at 18-24
        // it holds, and at 25 the game returns to the menu.
        if (this.winTimer < 25) {
            ++this.winTimer;
        }

        if (this.winTimer < 18) {
            this.loadImage(37);
            if (this.winTimer < 6) {
                // The 25-pixel frames of slot 37 rise 3 pixels per paint from the player's last
                // battle position. Example: winTimer 5 draws at deathY - 15. From 10 to 12 it
                // holds 30 pixels up, and from 13 nothing is drawn there.
                this.drawRegion(g, this.deathX, this.deathY - 3 * this.winTimer, this.images[37], 0, 0, 27, 25, 0);
            } else if (this.winTimer < 10) {
                this.drawRegion(g, this.deathX, this.deathY - 3 * this.winTimer, this.images[37], 27, 0, 25, 25, 0);
            } else if (this.winTimer < 13) {
                this.drawRegion(g, this.deathX, this.deathY - 30, this.images[37], 52, 0, 29, 25, 0);
            }

            if (this.loseImage != null) {
                g.drawImage(this.loseImage, 120, 300 - 6 * this.winTimer, HCENTER_VCENTER);
            }
        } else if (this.winTimer < 25) {
            if (this.loseImage != null) {
                g.drawImage(this.loseImage, 120, 192, HCENTER_VCENTER);
            }
        } else if (this.winTimer == 25) {
            // At 25 every slot is freed and the battle, game-over and in-game flags are cleared
            // before the main menu starts.
            g.setColor(0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

            for(int i = 0; i < 45; ++i) {
                this.images[i] = null;
            }

            this.gameOver = false;
            this.inBattle = false;
            this.inGame = false;
            this.setState(STATE_MAIN_MENU);
            this.mainMenuCursor = 0;
            this.frame = 0;
            this.clearTick = 0;
        }

    }

    /**
     * Transition type comes from the boss just beaten. Types 1 and 3 switch the hero to level 2
     * inside the chapter. Types 2 and 4 start the next chapter through STATE_LOADING. Type 5 plays the
     * closing dialogue and returns to the main menu.
     */
    void drawTransition(Graphics g) {
        // Enemy 58 is fought by both characters in chapter 2; the current level decides whether
        // the second character takes over or the next chapter starts.
        if (this.enemyId == 56) {
            this.transitionType = 1;
        } else if (this.enemyId == 57) {
            this.transitionType = 2;
        } else if (this.enemyId == 58 && this.level == 1) {
            this.transitionType = 3;
        } else if (this.enemyId == 58 && this.level == 2) {
            this.transitionType = 4;
        } else if (this.enemyId == 59) {
            this.transitionType = 5;
        }

        switch(this.transitionType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // transitionStep counts to 12. At 1-2 nothing covers the map, at 3-6 stripes widen
                // 4 pixels per step to cover it, at 7 the screen is black and the change is
                // applied, at 8-11 stripes narrow with the hero shown, and at 12 play resumes.
                if (this.transitionStep < 12) {
                    ++this.transitionStep;
                }

                if (this.transitionStep < 3) {
                } else if (this.transitionStep < 7) {
                    for(int i = 0; i < 15; ++i) {
                        g.setColor(0);
                        g.fillRect(16 * i, 0, 4 * (this.transitionStep - 3), SCREEN_HEIGHT);
                    }
                } else if (this.transitionStep == 7) {
                    g.setColor(0);
                    g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    // The second character takes over with a fixed position, hit points of 80, a
                    // map offset of -272, and stageIndex 9 for enemyCycle.
                    if (this.transitionType == 1) {
                        this.level = 2;
                        this.dialogMode = true;
                        this.frameIndex = 9 + (this.level - 1) * 12;
                        this.maxHp = 60 + 20 * this.characterLevel[this.level - 1];
                        this.heroX = 96;
                        this.heroY = 96;
                        this.hp = 80;
                        this.map.offsetX = -272;
                        this.map.offsetY = 0;
                        this.stageIndex = 9;
                    } else if (this.transitionType == 2) {
                        // Setting the chapter after the state is fine: the next drawGame paint in
                        // STATE_LOADING runs startChapter with the new value.
                        this.setState(STATE_LOADING);
                        this.chapter = 2;
                        this.counter = 0;
                    } else if (this.transitionType == 3) {
                        // In chapter 2 the second character starts at map offset -224, -32 and
                        // stageIndex 36, keeping the first character's hit points.
                        this.map.offsetX = -224;
                        this.map.offsetY = -32;
                        this.heroX = 96;
                        this.heroY = 112;
                        this.level = 2;
                        this.frameIndex = 9 + (this.level - 1) * 12;
                        this.maxHp = 60 + 20 * this.characterLevel[this.level - 1];
                        this.stageIndex = 36;
                    } else if (this.transitionType == 4) {
                        this.setState(STATE_LOADING);
                        this.dialogMode = true;
                        this.chapter = 3;
                        this.counter = 0;
                    } else if (this.transitionType == 5) {
                        // The increment is undone here, so the sequence stays at step 7 while the
                        // closing dialogue plays for 50 paints.
                        if (this.dialogPos < 50) {
                            this.drawDialog(g);
                            --this.transitionStep;
                        } else {
                            this.inBattle = false;
                            this.inGame = false;
                            this.setState(STATE_MAIN_MENU);
                            this.mainMenuCursor = 0;
                            this.dialogPos = 0;
                            this.frame = 0;
                            this.clearTick = 0;
                            this.counter = 0;
                        }
                    }
                } else if (this.transitionStep < 12) {
                    this.playerSprite.drawFrameAligned(g, this.heroX, this.heroY - 8, 9 + (this.level - 1) * 12, TOP_LEFT);
                    // Each stripe is 16 - 4 * (transitionStep - 7) wide. Example: step 9 leaves 8
                    // black pixels of each 16-pixel stripe over the hero.
                    for(int i = 0; i < 15; ++i) {
                        g.setColor(0);
                        g.fillRect(16 * i, 0, 16 - 4 * (this.transitionStep - 7), SCREEN_HEIGHT);
                    }
                } else if (this.transitionStep == 12) {
                    this.playerSprite.drawFrameAligned(g, this.heroX, this.heroY - 8, 9 + (this.level - 1) * 12, TOP_LEFT);
                    // Returning to play also counts a kill, which can raise characterLevel and hit
                    // points for the new level.
                    this.setState(STATE_GAME);
                    this.addKill();
                }
        }

    }

    void drawPlayer(Graphics g) {
        // Nothing is drawn before frame 42. Each character has its own sheet, slot 4 or 15, and
        // hurt takes priority over attack, which takes priority over casting.
        if (this.frame > 41) {
            this.images[3] = null;
            if (this.level == 1) {
                this.loadImage(4);
                // Being hurt cancels any attack or cast, and playerHit clears six paints later.
                if (this.playerHit) {
                    ++this.hitFrame;
                    this.attackFrame = 0;
                    this.attacking = false;
                    this.casting = false;
                    if (this.hitFrame < 6) {
                        this.drawRegion(g, this.laneX, this.laneY, this.images[4], 0, 0, 36, 38, TOP_LEFT);
                    } else if (this.hitFrame == 6) {
                        this.hitFrame = 0;
                        this.playerHit = false;
                        this.drawRegion(g, this.laneX, this.laneY, this.images[4], 36, 0, 36, 38, TOP_LEFT);
                    }
                } else if (this.attacking) {
                    // A swing lasts five paints; on the fifth the shot goes into slot 0, or slot 1
                    // if slot 0 is busy.
                    ++this.attackFrame;
                    if (this.attackFrame < 3) {
                        this.drawRegion(g, this.laneX, this.laneY, this.images[4], 72, 0, 36, 38, TOP_LEFT);
                    } else if (this.attackFrame < 5) {
                        this.drawRegion(g, this.laneX, this.laneY, this.images[4], 108, 0, 43, 38, TOP_LEFT);
                    } else if (this.attackFrame == 5) {
                        this.attacking = false;
                        this.attackFrame = 0;
                        // A level 1 shot starts 36 pixels right and 24 down from the player's
                        // cell. Example: lane 7 starts it at 76, 249.
                        if (this.shotX[0] == 0) {
                            this.shotX[0] = this.laneXs[this.lane] + 36;
                            this.shotY[0] = this.laneYs[this.lane] + 24;
                            this.hitFlags[0] = false;
                        } else if (this.shotX[0] != 0 && this.shotX[1] == 0) {
                            this.shotX[1] = this.laneXs[this.lane] + 36;
                            this.shotY[1] = this.laneYs[this.lane] + 24;
                            this.hitFlags[1] = false;
                        }

                        this.drawRegion(g, this.laneX, this.laneY, this.images[4], 36, 0, 36, 38, TOP_LEFT);
                    }
                } else if (this.casting) {
                    ++this.attackFrame;
                    // Skill 2 plays a nine-paint heal animation and launches no shot.
                    if (this.activeSkill == 2) {
                        this.loadImage(13);
                        if (this.attackFrame < 9) {
                            this.drawRegion(g, this.laneX, this.laneY, this.images[4], 72, 0, 36, 38, 0);
                        }

                        if (this.attackFrame < 3) {
                            this.drawRegion(g, this.laneX + 16, this.laneY - 8, this.images[13], 0, 0, 7, 7, 0);
                        } else if (this.attackFrame < 5) {
                            this.drawRegion(g, this.laneX + 11, this.laneY - 12, this.images[13], 7, 0, 16, 11, 0);
                        } else if (this.attackFrame < 9) {
                            this.drawRegion(g, this.laneX + 8, this.laneY - 28, this.images[13], 0, 11, 23, 23, 0);
                        } else if (this.attackFrame == 9) {
                            this.casting = false;
                            this.attackFrame = 0;
                            // Heals 20 without passing maxHp. Example: 50 of 80 becomes 70, and 70
                            // of 80 becomes 80.
                            if (this.hp < this.maxHp - 20) {
                                this.hp += 20;
                            } else {
                                this.hp = this.maxHp;
                            }

                            this.drawRegion(g, this.laneX, this.laneY, this.images[4], 36, 0, 36, 38, 0);
                        }
                    } else if (this.activeSkill == 5) {
                        // Level 1 skill 5 shows an orb rising 4 pixels per paint for five paints,
                        // then starts the beam and records its base x.
                        this.loadImage(5);
                        if (this.attackFrame < 6) {
                            this.drawRegion(g, this.laneX, this.laneY, this.images[4], 72, 0, 36, 38, 0);
                            this.drawRegion(g, this.laneX + 30, this.laneY + 20 - 4 * (this.attackFrame - 1), this.images[5], 8, 8, 12, 12, TOP_LEFT);
                        } else if (this.attackFrame == 6) {
                            this.casting = false;
                            this.attackFrame = 0;
                            if (this.shotX[2] == 0) {
                                this.shotX[2] = this.laneXs[this.lane] + 27;
                                this.beamBaseX = this.shotX[2];
                                this.shotY[2] = this.laneYs[this.lane] + 11;
                            }
                        }
                    } else if (this.attackFrame < 3) {
                        this.drawRegion(g, this.laneX, this.laneY, this.images[4], 72, 0, 36, 38, TOP_LEFT);
                    } else if (this.attackFrame < 5) {
                        this.loadImage(12);
                        this.drawRegion(g, this.laneX, this.laneY, this.images[4], 108, 0, 43, 38, 0);
                        if (this.activeSkill == 1 || this.activeSkill == 3) {
                            this.drawRegion(g, this.laneX + 36, this.laneY, this.images[12], 0, 0, 17, 24, 0);
                        }
                    } else if (this.attackFrame == 5) {
                        this.casting = false;
                        this.attackFrame = 0;
                        // Level 1 skill 4 always starts high, at 58, 40, and falls across the
                        // field; the other skills start from the player's cell.
                        if (this.activeSkill == 4) {
                            if (this.shotX[2] == 0) {
                                this.shotX[2] = 58;
                                this.shotY[2] = 40;
                            }
                        } else if (this.shotX[2] == 0) {
                            this.shotX[2] = this.laneXs[this.lane] + 27;
                            this.shotY[2] = this.laneYs[this.lane] + 11;
                        }

                        this.drawRegion(g, this.laneX, this.laneY, this.images[4], 36, 0, 36, 38, 0);
                    }
                } else {
                    this.drawRegion(g, this.laneX, this.laneY, this.images[4], 36, 0, 36, 38, 0);
                }
            } else if (this.level == 2) {
                // The level 2 branch mirrors level 1 with the slot 15 sheet; its shots start 20
                // right and 25 down from the cell.
                this.loadImage(15);
                if (this.playerHit) {
                    ++this.hitFrame;
                    this.attackFrame = 0;
                    this.attacking = false;
                    this.casting = false;
                    if (this.hitFrame < 6) {
                        this.drawRegion(g, this.laneX + 2, this.laneY, this.images[15], 0, 0, 27, 36, 0);
                    } else if (this.hitFrame == 6) {
                        this.hitFrame = 0;
                        this.playerHit = false;
                        this.drawRegion(g, this.laneX + 2, this.laneY, this.images[15], 27, 0, 27, 36, 0);
                    }
                } else if (this.attacking) {
                    ++this.attackFrame;
                    if (this.attackFrame < 3) {
                        this.drawRegion(g, this.laneX, this.laneY, this.images[15], 54, 0, 27, 36, 0);
                    } else if (this.attackFrame < 5) {
                        this.drawRegion(g, this.laneX, this.laneY, this.images[15], 81, 0, 27, 36, 0);
                    } else if (this.attackFrame == 5) {
                        this.attacking = false;
                        this.attackFrame = 0;
                        if (this.shotX[0] == 0) {
                            this.shotX[0] = this.laneXs[this.lane] + 20;
                            this.shotY[0] = this.laneYs[this.lane] + 25;
                            this.hitFlags[0] = false;
                        } else if (this.shotX[0] != 0 && this.shotX[1] == 0) {
                            this.shotX[1] = this.laneXs[this.lane] + 20;
                            this.shotY[1] = this.laneYs[this.lane] + 25;
                            this.hitFlags[1] = false;
                        }

                        this.drawRegion(g, this.laneX, this.laneY, this.images[15], 27, 0, 27, 36, 0);
                    }
                } else if (this.casting) {
                    ++this.attackFrame;
                    if (this.activeSkill == 2) {
                        this.loadImage(13);
                        if (this.attackFrame < 9) {
                            this.drawRegion(g, this.laneX, this.laneY, this.images[15], 54, 0, 27, 36, 0);
                        }

                        if (this.attackFrame < 3) {
                            this.drawRegion(g, this.laneX + 13, this.laneY - 8, this.images[13], 0, 0, 7, 7, 0);
                        } else if (this.attackFrame < 5) {
                            this.drawRegion(g, this.laneX + 8, this.laneY - 12, this.images[13], 7, 0, 16, 11, 0);
                        } else if (this.attackFrame < 9) {
                            this.drawRegion(g, this.laneX + 5, this.laneY - 28, this.images[13], 0, 11, 23, 23, 0);
                        } else if (this.attackFrame == 9) {
                            this.casting = false;
                            this.attackFrame = 0;
                            if (this.hp < this.maxHp - 20) {
                                this.hp += 20;
                            } else {
                                this.hp = this.maxHp;
                            }

                            this.drawRegion(g, this.laneX, this.laneY, this.images[15], 27, 0, 27, 36, 0);
                        }
                    } else if (this.attackFrame < 3) {
                        this.drawRegion(g, this.laneX, this.laneY, this.images[15], 54, 0, 27, 36, 0);
                    } else if (this.attackFrame < 5) {
                        this.drawRegion(g, this.laneX, this.laneY, this.images[15], 81, 0, 27, 36, 0);
                    } else if (this.attackFrame == 5) {
                        this.casting = false;
                        this.attackFrame = 0;
                        // Level 2 skill 5 starts at 68, 40 and falls across the field like level
                        // 1's skill 4.
                        if (this.activeSkill == 5) {
                            if (this.shotX[2] == 0) {
                                this.shotX[2] = 68;
                                this.shotY[2] = 40;
                            }
                        } else if (this.shotX[2] == 0) {
                            this.shotX[2] = this.laneXs[this.lane] + 27;
                            this.shotY[2] = this.laneYs[this.lane] + 11;
                        }

                        this.drawRegion(g, this.laneX, this.laneY, this.images[15], 27, 0, 27, 36, 0);
                    }
                } else {
                    this.drawRegion(g, this.laneX, this.laneY, this.images[15], 27, 0, 27, 36, 0);
                }
            }
        }

    }

    void drawProjectiles(Graphics g) {
        // Moves and draws the player's shots by character level. Only the skill matching
        // activeSkill moves slot 2, and a shot that reaches x 240 frees its slot.
        switch(this.level) {
            case 1:
                for(int i = 0; i < 2; ++i) {
                    if (this.shotX[i] != 0) {
                        // Basic shots move 8 per paint. Example: a shot launched at 76 is drawn
                        // last at 244 and freed on the next paint.
                        if (this.shotX[i] < 240) {
                            this.shotX[i] += 8;
                            this.loadImage(4);
                            this.drawRegion(g, this.shotX[i], this.shotY[i], this.images[4], 151, 27, 16, 11, 0);
                        } else if (this.shotX[i] >= 240) {
                            this.shotX[i] = 0;
                        }
                    }
                }

                // Skills 1 and 3 travel like basic shots; skill 3 draws a second blade 17 pixels
                // ahead.
                if (this.activeSkill == 1) {
                    this.loadImage(12);
                    if (this.shotX[2] != 0) {
                        if (this.shotX[2] < 240) {
                            this.shotX[2] += 8;
                            this.drawRegion(g, this.shotX[2], this.shotY[2], this.images[12], 18, 0, 25, 24, 0);
                        } else if (this.shotX[2] >= 240) {
                            this.shotX[2] = 0;
                        }
                    }
                } else if (this.activeSkill == 3) {
                    this.loadImage(12);
                    if (this.shotX[2] != 0) {
                        if (this.shotX[2] < 240) {
                            this.shotX[2] += 8;
                            this.drawRegion(g, this.shotX[2], this.shotY[2], this.images[12], 18, 0, 25, 24, 0);
                            this.drawRegion(g, this.shotX[2] + 17, this.shotY[2], this.images[12], 18, 0, 25, 24, 0);
                        } else if (this.shotX[2] >= 240) {
                            this.shotX[2] = 0;
                        }
                    }
                } else if (this.activeSkill == 4) {
                    this.loadImage(14);
                    if (this.shotX[2] != 0) {
                        // Level 1 skill 4 falls 8 and drifts 5 per paint, switches to the larger
                        // frame past y 84, and ends at y 260. Example: from 58, 40 the small frame
                        // is used for six steps, ending at 88, 88.
                        if (this.shotY[2] <= 84) {
                            this.shotX[2] += 5;
                            this.shotY[2] += 8;
                            this.drawRegion(g, this.shotX[2], this.shotY[2], this.images[14], 156, 0, 38, 31, 0);
                        } else if (this.shotY[2] < 260) {
                            this.shotX[2] += 5;
                            this.shotY[2] += 8;
                            this.drawRegion(g, this.shotX[2], this.shotY[2], this.images[14], 194, 0, 45, 42, 0);
                        } else if (this.shotY[2] >= 260) {
                            this.shotX[2] = 0;
                            this.shotY[2] = 0;
                        }
                    }
                } else if (this.activeSkill == 5) {
                    this.loadImage(5);
                    if (this.shotX[2] != 0) {
                        // The orb shows only on the first beam paint, which adds 2 and then 16 and
                        // leaves the shot 18 past beamBaseX, beyond the +12 range. The flare ahead
                        // shows while the shot is below beamBaseX + 44, which covers the first two
                        // paints.
                        if (this.shotX[2] < this.beamBaseX + 6) {
                            this.shotX[2] += 2;
                            this.drawRegion(g, this.shotX[2], this.shotY[2], this.images[5], 8, 8, 12, 12, 0);
                        } else if (this.shotX[2] < this.beamBaseX + 12) {
                            this.shotX[2] += 2;
                            this.drawRegion(g, this.shotX[2], this.shotY[2], this.images[5], 0, 0, 28, 28, 0);
                        }

                        if (this.shotX[2] < 240) {
                            this.shotX[2] += 16;
                            this.drawRegion(g, this.shotX[2] - 20, this.shotY[2] - 10, this.images[5], 72, 0, 88, 48, 0);
                            if (this.shotX[2] < this.beamBaseX + 44) {
                                this.drawRegion(g, this.shotX[2] + 15, this.shotY[2] - 15, this.images[5], 28, 0, 44, 48, 0);
                            }
                        } else if (this.shotX[2] >= 240) {
                            this.shotX[2] = 0;
                        }
                    }
                }
                break;
            case 2:
                // Level 2 shots use the slot 15 sheet and the same 8-pixel speed and 240 limit.
                this.loadImage(15);

                for(int i = 0; i < 2; ++i) {
                    if (this.shotX[i] != 0) {
                        if (this.shotX[i] < 240) {
                            this.shotX[i] += 8;
                            this.drawRegion(g, this.shotX[i], this.shotY[i], this.images[15], 108, 27, 19, 9, 0);
                        } else if (this.shotX[i] >= 240) {
                            this.shotX[i] = 0;
                        }
                    }
                }

                if (this.activeSkill == 1) {
                    this.loadImage(16);
                    if (this.shotX[2] != 0) {
                        if (this.shotX[2] < 240) {
                            this.shotX[2] += 8;
                            this.drawRegion(g, this.shotX[2], this.shotY[2], this.images[16], 74, 0, 35, 16, 0);
                        } else if (this.shotX[2] >= 240) {
                            this.shotX[2] = 0;
                        }
                    }
                } else if (this.activeSkill == 3) {
                    this.loadImage(16);
                    if (this.shotX[2] != 0) {
                        if (this.shotX[2] < 240) {
                            this.shotX[2] += 8;
                            this.drawRegion(g, this.shotX[2], this.shotY[2] + 10, this.images[16], 0, 0, 27, 14, 0);
                        } else if (this.shotX[2] >= 240) {
                            this.shotX[2] = 0;
                        }
                    }
                } else if (this.activeSkill == 4) {
                    this.loadImage(16);
                    if (this.shotX[2] != 0) {
                        if (this.shotX[2] < 240) {
                            this.shotX[2] += 8;
                            // Skill 4 draws three rings on fixed rows, one per grid row.
                            this.drawRegion(g, this.shotX[2], 215, this.images[16], 109, 0, 29, 17, 0);
                            this.drawRegion(g, this.shotX[2], 237, this.images[16], 109, 0, 29, 17, 0);
                            this.drawRegion(g, this.shotX[2], 259, this.images[16], 109, 0, 29, 17, 0);
                        } else if (this.shotX[2] >= 240) {
                            this.shotX[2] = 0;
                        }
                    }
                } else if (this.activeSkill == 5) {
                    this.loadImage(17);
                    if (this.shotX[2] != 0) {
                        // Level 2 skill 5 falls 8 and drifts 4 per paint until y 400.
                        if (this.shotY[2] < 400) {
                            this.shotX[2] += 4;
                            this.shotY[2] += 8;
                            // The four falling images are clipped to the band from y 40, 260
                            // pixels high, and the clip is then reset to the full screen.
                            g.setClip(0, 40, 240, 260);
                            g.drawImage(this.images[17], this.shotX[2], this.shotY[2], 0);
                            g.drawImage(this.images[17], this.shotX[2] + 12, this.shotY[2] - 48, 0);
                            g.drawImage(this.images[17], this.shotX[2] - 42, this.shotY[2] - 59, 0);
                            g.drawImage(this.images[17], this.shotX[2] - 22, this.shotY[2] - 108, 0);
                            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                        } else if (this.shotY[2] >= 400) {
                            this.shotX[2] = 0;
                            this.shotY[2] = 0;
                        }
                    }
                }
        }

    }

    //绘制战斗背景
//填充背景颜色，根据战斗帧数绘制动画效果，绘制游戏元素和UI
    void drawBackground(Graphics g) {
        // Sets readyFlag on each battle paint and keeps keys off until the field is complete.
        this.readyFlag = true;
        this.controlsEnabled = false;
        int i;
//检查背景帧数是否小于27。如果小于27，则绘制黑色条纹逐渐覆盖屏幕的效果。
        if (this.frame < 27) {
            // Black columns 10 pixels wide alternate: even ones grow down from the top and odd
            // ones up from the bottom, 8 pixels per frame. Example: frame 20 covers 160 pixels
            // from each side.
            g.setColor(0, 0, 0);
            switch(this.backgroundStyle) {
                case 0:
                    for(i = 0; i < 12; ++i) {
                        g.fillRect(0 + 20 * i, 0, 10, 8 * this.frame);
                        g.fillRect(10 + 20 * i, SCREEN_HEIGHT - 8 * this.frame, 10, 8 * this.frame);
                    }
            }
        } else {
            // Every frame except 27 draws the field; frame 27 is a single black frame handled
            // below.
            if (this.frame != 27) {
                g.setColor(204, 255, 204);
                g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                this.loadImage(27);
                this.loadImage(1);
                this.loadImage(2);

                for(i = 0; i < 30; ++i) {
                    this.drawRegion(g, i % 6 * 48 - this.frame % 8 * 6, (i % 7 - 1) * 48 - this.frame % 8 * 6, this.images[27], 32 * (this.frame % 4), 0, 32, 32, TOP_LEFT);
                }

                // Below frame 39 the ground pieces slide in 12 pixels per frame from both sides.
                // At frame 38 they reach exactly the fixed positions used afterwards, for example
                // -40 + 12 * 10 = 80.
                if (this.frame < 39) {
                    this.drawRegion(g, -40 + 12 * (this.frame - 28), 208, this.images[1], 0, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, -80 + 12 * (this.frame - 28), 208, this.images[1], 0, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, -120 + 12 * (this.frame - 28), 208, this.images[1], 0, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, 240 - 12 * (this.frame - 28), 208, this.images[1], 40, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, 280 - 12 * (this.frame - 28), 208, this.images[1], 40, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, 320 - 12 * (this.frame - 28), 208, this.images[1], 40, 0, 40, 110, TOP_LEFT);
                } else {
                    this.drawRegion(g, 80, 208, this.images[1], 0, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, 40, 208, this.images[1], 0, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, 0, 208, this.images[1], 0, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, 200, 208, this.images[1], 40, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, 160, 208, this.images[1], 40, 0, 40, 110, TOP_LEFT);
                    this.drawRegion(g, 120, 208, this.images[1], 40, 0, 40, 110, TOP_LEFT);
                    // The top panel and the character icon appear only once the ground is in
                    // place.
                    this.drawRegion(g, 32, 0, this.images[2], 0, 0, 144, 21, TOP_LEFT);
                    switch(this.level) {
                        case 1:
                            this.drawRegion(g, 0, 0, this.images[2], 0, 21, 31, 23, TOP_LEFT);
                            break;
                        case 2:
                            this.drawRegion(g, 0, 0, this.images[2], 31, 21, 31, 23, TOP_LEFT);
                    }

                    g.setColor(233, 85, 20);
                    g.fillRect(40, 3, 128, 6);
                    g.setColor(232, 248, 96);
                    if (this.hp > this.maxHp) {
                        this.hp = this.maxHp;
                    }

                    // The hit point bar is the share of the maximum over 128 pixels. Example: 60
                    // of 120 draws 64.
                    g.fillRect(40, 3, this.hp * 128 / this.maxHp, 6);
                    this.drawHud(g);
                    // Keys return only once the whole field and HUD are drawn.
                    this.controlsEnabled = true;
                }

                return;
            }
//frame 等于 27 时：更新 bgIndex，绘制黑色屏幕，释放地图第一张图片并推进帧数。
            if (this.stageIndex != 0) {
                this.bgIndex = this.enemyCycle[this.stageIndex - 1];
            }

            g.setColor(0, 0, 0);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            this.map.tileImages[0] = null;
            // frame is incremented here as well as in drawBattle, so it goes from 27 straight to
            // 29, and the ground slide starts one step in.
            ++this.frame;
        }

    }

    //绘制技能条与可用技能图标
    void drawHud(Graphics g) {
        // The charge bar fills one step per frame up to 32 (128 px). Each full bar adds one beat,
        // up to characterLevel for the current level, after which the bar stays full. Example: with
        // characterLevel 3, three beats can be banked and the bar then freezes at 32.
        if (this.levelBarActive) {
            if (this.barProgress < 32) {
                ++this.barProgress;
            } else if (this.barProgress == 32) {
                if (this.beatCount < this.characterLevel[this.level - 1]) {
                    ++this.beatCount;
                }

                if (this.beatCount == this.characterLevel[this.level - 1]) {
                    this.levelBarActive = false;
                    this.barProgress = 32;
                } else {
                    this.barProgress = 0;
                }
            }
        }

        g.setColor(51, 51, 153);
        g.fillRect(40, 13, 128, 6);
        g.setColor(2935543);
        // The charge fill is 4 pixels per step, so a full bar of 32 covers all 128 pixels.
        g.fillRect(40, 13, this.barProgress * 4, 6);
        g.setColor(102, 153, 204);
        g.drawLine(40, 13, 23 + this.barProgress * 4, 13);
        g.drawLine(40, 18, 23 + this.barProgress * 4, 18);
        this.loadImage(11);
        this.loadImage(38);

        // Beat icons run leftward from x 160, 18 pixels apart, one per banked beat.
        for(int i = 0; i < this.beatCount; ++i) {
            g.drawImage(this.images[38], 160 - i * 18, 22, TOP_LEFT);
        }

    }

    void drawHealthBars(Graphics g) {
        for(int i = 0; i < 3; ++i) {
            // Empty and dead slots, which hold 0 hit points, get no bar.
            if (this.enemyHp[i] != 0) {
                g.setColor(16777215);
                g.drawRect(169, 150 + 12 * i, 51, 3);
                g.setColor(16711680);
                g.fillRect(170, 151 + 12 * i, 50, 2);
                g.setColor(255);
                // The width is the share of the maximum over 50 pixels. Example: 35 of 70 draws
                // 25.
                g.fillRect(170, 151 + 12 * i, this.enemyHp[i] * 50 / this.enemyMaxHp[i], 2);
            }
        }

    }

    void updateLane() {
        // Converts the lane index into the pixel position used by drawPlayer and the hit tests.
        this.laneX = this.laneXs[this.lane];
        this.laneY = this.laneYs[this.lane];
    }

    void drawSkillIcon(Graphics g, int skill, int x, int y) {
        this.loadImage(35);
        // Draws a 32 by 32 frame, then the icon column 26 * (skill - 1) from the lower row.
        // Example: skill 3 uses x 52.
        this.drawRegion(g, x, y, this.images[35], 128, 0, 32, 32, 0);
        this.drawRegion(g, x + 2, y, this.images[35], 26 * (skill - 1), 32, 26, 32, 0);
    }

    void drawCornerSprite(Graphics g, int type, int corner) {
        // Corner 1 is the bottom right and corner 2 the bottom left; type is the softkey sprite
        // frame. Any other corner draws nothing.
        switch(corner) {
            case 1:
                this.softKeySprite.drawFrameAligned(g, SCREEN_WIDTH - this.softKeySprite.frameWidth, SCREEN_HEIGHT - this.softKeySprite.frameHeight, type, TOP_LEFT);
                break;
            case 2:
                this.softKeySprite.drawFrameAligned(g, 0, SCREEN_HEIGHT - this.softKeySprite.frameHeight, type, TOP_LEFT);
        }

    }

    void drawText(Graphics g, int x, int y, String text, int color, int anchor) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    void drawRegion(Graphics g, int x, int y, Image image, int regionX, int regionY, int regionWidth, int regionHeight, int anchor) {
        // Unlike drawAnchored, this method does not keep the caller's clip: afterwards the clip is
        // the whole screen. Callers pass an anchor of 0 or TOP_LEFT, which MIDP treats alike, so
        // the region lands at x, y.
        g.setClip(x, y, regionWidth, regionHeight);
        g.drawImage(image, x - regionX, y - regionY, anchor);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    void resetStage() {
        // Frees slots 38-44 and returns every battle, menu and animation counter to its start.
        // Enemy cells and hit points are left for setEnemyPattern.
        for(int i = 38; i < 45; ++i) {
            this.images[i] = null;
        }

        this.counter = 0;
        this.clearTick = 0;
        this.frame = 0;
        this.counter = 0;
        this.barProgress = 0;
        this.menuSlide = 0;
        this.winTimer = 0;
        this.attackFrame = 0;
        this.skillView = 0;
        this.transitionStep = 0;
        this.hitFrame = 0;
        // updateBgIndex reads stageIndex, so callers set stageIndex before calling this method, as
        // startNewGame and loadStage do.
        this.updateBgIndex();
        this.activeSkill = 0;
        this.beatCount = 0;
        this.barProgress = 0;
        this.inBattle = false;
        this.menuOpen = false;
        this.attacking = false;
        this.casting = false;
        this.levelBarActive = true;

        for(int i = 0; i < 3; ++i) {
            this.hitFlags[i] = false;
            this.hitEffect[i] = false;
            this.enemyAttacking[i] = false;
            this.deathPlaying[i] = false;
            this.deathFrames[i] = 0;
            this.projectileX[i] = 0;
        }

        this.playerHit = false;
        this.levelWon = false;
        this.showingSkills = false;
        this.gameOver = false;
    }

    void startNewGame() {
        // The chapter 1 map starts scrolled to -64 vertically with the hero at 16, 260;
        // startChapter keeps this map for chapter 1.
        this.map = new TileMap((byte)1, 0, -64);
        this.stageIndex = 0;
        this.heroX = 16;
        this.heroY = 260;
        this.level = 1;
        this.characterLevel[0] = 1;
        this.characterLevel[1] = 1;
        this.killCount[0] = 0;
        this.killCount[1] = 0;
        this.maxHp = 80;
        this.hp = 80;
        this.level = 1;
        this.chapter = 1;
        this.lane = 7;
        this.laneX = 0;
        this.laneY = 0;
        this.enemyCells[0] = 0;
        this.enemyCells[1] = 0;
        this.enemyCells[2] = 0;
        // Runs last so the battle state starts clean for the new game.
        this.resetStage();
    }

    void loadStage() {
        this.inBattle = false;
        // The chapter comes from stageIndex, replacing the saved chapter. The map offsets are the
        // saved non-negative numbers negated back.
        if (this.stageIndex <= 26) {
            this.chapter = 1;
            this.map = new TileMap((byte)1, -this.readField(3), -this.readField(4));
        } else if (this.stageIndex <= 53) {
            this.chapter = 2;
            this.map = new TileMap((byte)2, -this.readField(3), -this.readField(4));
        } else {
            this.chapter = 3;
            this.map = new TileMap((byte)3, -this.readField(3), -this.readField(4));
        }

        this.resetStage();
        // maxHp is recomputed from the restored level and characterLevel; the saved hit points are
        // kept as read.
        this.maxHp = 60 + 20 * this.characterLevel[this.level - 1];
    }

    //游戏循环：在前台时不断重绘，并按 frameDelay 毫秒限制帧率
    public void run() {

        // The loop keeps going while gameThread still refers to this thread.
        while(this.gameThread == Thread.currentThread()) {
            // While hidden, the inner loop does not run and no repaints are requested.
            while(!this.hidden) {
                if (this.gcCounter++ < 2000) {
                    this.gcCounter = 0;
                    System.gc();
                }

                long start = System.currentTimeMillis();
                this.repaint();
                long end = System.currentTimeMillis();
                // Sleeps out the rest of frameDelay. Example: a pass that takes 30 ms sleeps 70
                // more, so frames come about every 100 ms.
                if (end - start < this.frameDelay) {
                    try {
                        Thread.sleep(this.frameDelay - (end - start));
                    } catch (Exception ex) {
                    }
                }
            }
        }

    }

    void drawPauseMenu(Graphics g) {
        g.drawImage(this.menuBackground, 0, 0, TOP_LEFT);
        g.drawImage(this.bgImage, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, HCENTER_VCENTER);
        int startY = 80;
        int spacing = 30;
        String[] items = new String[]{"继续游戏", "帮    助", "回主菜单", "退出游戏"};
        for(int i = 0; i < items.length; ++i) {
            // Only the selected item is drawn in a different color. Items sit 30 pixels apart from
            // y 80, in the order that pause cases 0-3 use.
            if (i == this.pauseCursor) {
                g.setColor(16777215);
            } else {
                g.setColor(0);
            }

            g.drawString(items[i], 120, startY + i * spacing, TOP_HCENTER);
        }

    }

    // 数字键、软键、键码8和#键原样返回，其余按键转换为游戏动作
    private int mapKey(int keyCode) {
        int action;
        // Key code 8 equals KEY_FIRE's value, so a raw 8 reaches the fire cases as it is.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == SOFT_KEY_LEFT || keyCode == SOFT_KEY_RIGHT || keyCode == 8 || keyCode == KEY_POUND) {
            action = keyCode;
        } else {
            action = this.getGameAction(keyCode);
        }

        return action;
    }
}
