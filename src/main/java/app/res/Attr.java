/*
 * Holds one `int` constant per name, all `public static final`, so the compiler copies each value
 * into every class that reads it. Editing a value here therefore has no effect on already compiled
 * readers until they are rebuilt. Names are sorted alphabetically and values rise with them.
 */
package app.res;

public final class Attr {
    /**
     * Lowest value here. Each later constant is one above its predecessor unless a gap is noted.
     */
    public static final int actionBarDivider = 2130903040;
    public static final int actionBarItemBackground = 2130903041;
    public static final int actionBarPopupTheme = 2130903042;
    public static final int actionBarSize = 2130903043;
    public static final int actionBarSplitStyle = 2130903044;
    public static final int actionBarStyle = 2130903045;
    public static final int actionBarTabBarStyle = 2130903046;
    public static final int actionBarTabStyle = 2130903047;
    public static final int actionBarTabTextStyle = 2130903048;
    public static final int actionBarTheme = 2130903049;
    public static final int actionBarWidgetTheme = 2130903050;
    public static final int actionButtonStyle = 2130903051;
    public static final int actionDropDownStyle = 2130903052;
    public static final int actionLayout = 2130903053;
    public static final int actionMenuTextAppearance = 2130903054;
    public static final int actionMenuTextColor = 2130903055;
    public static final int actionModeBackground = 2130903056;
    public static final int actionModeCloseButtonStyle = 2130903057;
    public static final int actionModeCloseDrawable = 2130903058;
    public static final int actionModeCopyDrawable = 2130903059;
    public static final int actionModeCutDrawable = 2130903060;
    public static final int actionModeFindDrawable = 2130903061;
    public static final int actionModePasteDrawable = 2130903062;
    public static final int actionModePopupWindowStyle = 2130903063;
    public static final int actionModeSelectAllDrawable = 2130903064;
    public static final int actionModeShareDrawable = 2130903065;
    public static final int actionModeSplitBackground = 2130903066;
    public static final int actionModeStyle = 2130903067;
    public static final int actionModeWebSearchDrawable = 2130903068;
    public static final int actionOverflowButtonStyle = 2130903069;
    public static final int actionOverflowMenuStyle = 2130903070;
    public static final int actionProviderClass = 2130903071;
    /**
     * One value, 2130903072, is skipped between `actionProviderClass` and this constant; no
     * constant here holds it.
     */
    public static final int actionViewClass = 2130903073;
    public static final int activityChooserViewStyle = 2130903074;
    /**
     * Values 2130903075 through 2130903079 are skipped after `activityChooserViewStyle`.
     */
    public static final int alertDialogButtonGroupStyle = 2130903080;
    public static final int alertDialogCenterButtons = 2130903081;
    public static final int alertDialogStyle = 2130903082;
    public static final int alertDialogTheme = 2130903083;
    public static final int allowStacking = 2130903084;
    public static final int alpha = 2130903085;
    public static final int alphabeticModifiers = 2130903086;
    /**
     * Values 2130903087 through 2130903094 are skipped after `alphabeticModifiers`.
     */
    public static final int arrowHeadLength = 2130903095;
    public static final int arrowShaftLength = 2130903096;
    /**
     * 2130903097 is skipped after `arrowShaftLength`.
     */
    public static final int autoCompleteTextViewStyle = 2130903098;
    public static final int autoSizeMaxTextSize = 2130903099;
    public static final int autoSizeMinTextSize = 2130903100;
    public static final int autoSizePresetSizes = 2130903101;
    public static final int autoSizeStepGranularity = 2130903102;
    public static final int autoSizeTextType = 2130903103;
    /**
     * 2130903104 and 2130903105 are skipped before this value, and six more, 2130903107 through
     * 2130903112, follow it before `backgroundSplit`.
     */
    public static final int background = 2130903106;
    public static final int backgroundSplit = 2130903113;
    public static final int backgroundStacked = 2130903114;
    /**
     * `backgroundTint` and `backgroundTintMode` sit one apart; `buttonTint`, `drawableTint`,
     * `iconTint`, `thumbTint`, `tickMarkTint`, `tint` and `trackTint` pair with their Mode
     * constants the same way.
     */
    public static final int backgroundTint = 2130903115;
    public static final int backgroundTintMode = 2130903116;
    public static final int barLength = 2130903121;
    /**
     * Twenty-nine values, 2130903122 through 2130903150, are skipped after `barLength`, the widest
     * gap in the first part of the list.
     */
    public static final int borderlessButtonStyle = 2130903151;
    public static final int buttonBarButtonStyle = 2130903169;
    public static final int buttonBarNegativeButtonStyle = 2130903170;
    public static final int buttonBarNeutralButtonStyle = 2130903171;
    public static final int buttonBarPositiveButtonStyle = 2130903172;
    public static final int buttonBarStyle = 2130903173;
    public static final int buttonCompat = 2130903174;
    public static final int buttonGravity = 2130903175;
    public static final int buttonIconDimen = 2130903176;
    public static final int buttonPanelSideLayout = 2130903177;
    public static final int buttonStyle = 2130903179;
    public static final int buttonStyleSmall = 2130903180;
    public static final int buttonTint = 2130903181;
    public static final int buttonTintMode = 2130903182;
    public static final int checkboxStyle = 2130903192;
    public static final int checkedTextViewStyle = 2130903199;
    public static final int closeIcon = 2130903223;
    public static final int closeItemLayout = 2130903230;
    public static final int collapseContentDescription = 2130903231;
    public static final int collapseIcon = 2130903232;
    public static final int color = 2130903235;
    public static final int colorAccent = 2130903236;
    public static final int colorBackgroundFloating = 2130903237;
    public static final int colorButtonNormal = 2130903238;
    public static final int colorControlActivated = 2130903239;
    public static final int colorControlHighlight = 2130903240;
    public static final int colorControlNormal = 2130903241;
    public static final int colorError = 2130903242;
    /**
     * Values 2130903243 through 2130903248 are skipped after `colorError`.
     */
    public static final int colorPrimary = 2130903249;
    public static final int colorPrimaryDark = 2130903250;
    public static final int colorSwitchThumbNormal = 2130903257;
    public static final int commitIcon = 2130903270;
    public static final int contentDescription = 2130903277;
    public static final int contentInsetEnd = 2130903278;
    public static final int contentInsetEndWithActions = 2130903279;
    public static final int contentInsetLeft = 2130903280;
    public static final int contentInsetRight = 2130903281;
    public static final int contentInsetStart = 2130903282;
    public static final int contentInsetStartWithNavigation = 2130903283;
    public static final int controlBackground = 2130903291;
    /**
     * Sixty values, 2130903292 through 2130903351, are skipped after `controlBackground`.
     */
    public static final int customNavigationLayout = 2130903352;
    public static final int defaultQueryHint = 2130903360;
    public static final int dialogCornerRadius = 2130903366;
    public static final int dialogPreferredPadding = 2130903367;
    public static final int dialogTheme = 2130903368;
    public static final int displayOptions = 2130903369;
    public static final int divider = 2130903370;
    public static final int dividerHorizontal = 2130903371;
    public static final int dividerPadding = 2130903372;
    public static final int dividerVertical = 2130903373;
    public static final int drawableBottomCompat = 2130903378;
    public static final int drawableEndCompat = 2130903379;
    public static final int drawableLeftCompat = 2130903380;
    public static final int drawableRightCompat = 2130903381;
    public static final int drawableSize = 2130903382;
    public static final int drawableStartCompat = 2130903383;
    public static final int drawableTint = 2130903384;
    public static final int drawableTintMode = 2130903385;
    public static final int drawableTopCompat = 2130903386;
    public static final int drawerArrowStyle = 2130903387;
    public static final int dropDownListViewStyle = 2130903388;
    public static final int dropdownListPreferredItemHeight = 2130903389;
    public static final int editTextBackground = 2130903391;
    public static final int editTextColor = 2130903392;
    public static final int editTextStyle = 2130903393;
    public static final int elevation = 2130903394;
    public static final int expandActivityOverflowButtonDrawable = 2130903413;
    public static final int firstBaselineToTopHeight = 2130903437;
    /**
     * Jumps from 2130903437 to 2130903466, so 28 values lie between `firstBaselineToTopHeight` and
     * `font`.
     */
    public static final int font = 2130903466;
    public static final int fontFamily = 2130903467;
    public static final int fontProviderAuthority = 2130903468;
    public static final int fontProviderCerts = 2130903469;
    public static final int fontProviderFetchStrategy = 2130903470;
    public static final int fontProviderFetchTimeout = 2130903471;
    public static final int fontProviderPackage = 2130903472;
    public static final int fontProviderQuery = 2130903473;
    public static final int fontStyle = 2130903474;
    public static final int fontVariationSettings = 2130903475;
    public static final int fontWeight = 2130903476;
    public static final int gapBetweenBars = 2130903479;
    public static final int goIcon = 2130903481;
    public static final int height = 2130903485;
    public static final int hideOnContentScroll = 2130903491;
    public static final int homeAsUpIndicator = 2130903499;
    public static final int homeLayout = 2130903500;
    public static final int icon = 2130903503;
    public static final int iconTint = 2130903509;
    public static final int iconTintMode = 2130903510;
    public static final int iconifiedByDefault = 2130903511;
    public static final int imageButtonStyle = 2130903514;
    public static final int indeterminateProgressStyle = 2130903515;
    public static final int initialActivityCount = 2130903518;
    public static final int isLightTheme = 2130903523;
    public static final int itemPadding = 2130903533;
    public static final int lastBaselineToBottomHeight = 2130903555;
    public static final int layout = 2130903556;
    /**
     * Jumps from 2130903556 at `layout` to 2130903624, skipping 67 values.
     */
    public static final int lineHeight = 2130903624;
    public static final int listChoiceBackgroundIndicator = 2130903626;
    public static final int listChoiceIndicatorMultipleAnimated = 2130903627;
    public static final int listChoiceIndicatorSingleAnimated = 2130903628;
    public static final int listDividerAlertDialog = 2130903629;
    public static final int listItemLayout = 2130903630;
    public static final int listLayout = 2130903631;
    public static final int listMenuViewStyle = 2130903632;
    public static final int listPopupWindowStyle = 2130903633;
    public static final int listPreferredItemHeight = 2130903634;
    public static final int listPreferredItemHeightLarge = 2130903635;
    public static final int listPreferredItemHeightSmall = 2130903636;
    public static final int listPreferredItemPaddingEnd = 2130903637;
    public static final int listPreferredItemPaddingLeft = 2130903638;
    public static final int listPreferredItemPaddingRight = 2130903639;
    public static final int listPreferredItemPaddingStart = 2130903640;
    public static final int logo = 2130903642;
    public static final int logoDescription = 2130903643;
    /**
     * The `font`-prefixed constants above run 2130903466 through 2130903476 with no gap.
     */
    public static final int maxButtonHeight = 2130903666;
    public static final int measureWithLargestChild = 2130903702;
    public static final int menu = 2130903703;
    public static final int multiChoiceItemLayout = 2130903735;
    public static final int navigationContentDescription = 2130903736;
    public static final int navigationIcon = 2130903737;
    public static final int navigationMode = 2130903738;
    public static final int numericModifiers = 2130903743;
    public static final int overlapAnchor = 2130903752;
    public static final int paddingBottomNoButtons = 2130903754;
    public static final int paddingEnd = 2130903756;
    public static final int paddingStart = 2130903759;
    public static final int paddingTopNoTitle = 2130903760;
    public static final int panelBackground = 2130903761;
    public static final int panelMenuListTheme = 2130903762;
    public static final int panelMenuListWidth = 2130903763;
    public static final int popupMenuStyle = 2130903786;
    public static final int popupTheme = 2130903787;
    public static final int popupWindowStyle = 2130903788;
    public static final int preserveIconSpacing = 2130903793;
    public static final int progressBarPadding = 2130903795;
    public static final int progressBarStyle = 2130903796;
    public static final int queryBackground = 2130903823;
    public static final int queryHint = 2130903824;
    public static final int radioButtonStyle = 2130903825;
    public static final int ratingBarStyle = 2130903828;
    public static final int ratingBarStyleIndicator = 2130903829;
    public static final int ratingBarStyleSmall = 2130903830;
    public static final int searchHintIcon = 2130903866;
    public static final int searchIcon = 2130903867;
    public static final int searchViewStyle = 2130903868;
    public static final int seekBarStyle = 2130903869;
    public static final int selectableItemBackground = 2130903870;
    public static final int selectableItemBackgroundBorderless = 2130903871;
    public static final int showAsAction = 2130903878;
    public static final int showDividers = 2130903879;
    public static final int showText = 2130903882;
    public static final int showTitle = 2130903883;
    public static final int singleChoiceItemLayout = 2130903889;
    public static final int spinBars = 2130903898;
    public static final int spinnerDropDownItemStyle = 2130903899;
    public static final int spinnerStyle = 2130903900;
    public static final int splitTrack = 2130903901;
    public static final int srcCompat = 2130903902;
    public static final int state_above_anchor = 2130903910;
    public static final int subMenuArrow = 2130903921;
    public static final int submitBackground = 2130903922;
    public static final int subtitle = 2130903923;
    public static final int subtitleTextAppearance = 2130903924;
    public static final int subtitleTextColor = 2130903925;
    public static final int subtitleTextStyle = 2130903926;
    public static final int suggestionRowLayout = 2130903930;
    public static final int switchMinWidth = 2130903932;
    public static final int switchPadding = 2130903933;
    public static final int switchStyle = 2130903934;
    public static final int switchTextAppearance = 2130903935;
    /**
     * 2130903936 through 2130903965 are skipped after `switchTextAppearance`.
     */
    public static final int textAllCaps = 2130903966;
    public static final int textAppearanceLargePopupMenu = 2130903977;
    public static final int textAppearanceListItem = 2130903979;
    public static final int textAppearanceListItemSecondary = 2130903980;
    public static final int textAppearanceListItemSmall = 2130903981;
    public static final int textAppearancePopupMenuHeader = 2130903983;
    public static final int textAppearanceSearchResultSubtitle = 2130903984;
    public static final int textAppearanceSearchResultTitle = 2130903985;
    public static final int textAppearanceSmallPopupMenu = 2130903986;
    public static final int textColorAlertDialogListItem = 2130903989;
    public static final int textColorSearchUrl = 2130903990;
    public static final int textLocale = 2130903994;
    public static final int theme = 2130903996;
    public static final int thickness = 2130903998;
    /**
     * 2130903999 through 2130904001 are skipped after `thickness`.
     */
    public static final int thumbTextPadding = 2130904002;
    public static final int thumbTint = 2130904003;
    public static final int thumbTintMode = 2130904004;
    public static final int tickMark = 2130904008;
    public static final int tickMarkTint = 2130904009;
    public static final int tickMarkTintMode = 2130904010;
    public static final int tint = 2130904011;
    public static final int tintMode = 2130904012;
    public static final int title = 2130904013;
    public static final int titleMargin = 2130904016;
    public static final int titleMarginBottom = 2130904017;
    public static final int titleMarginEnd = 2130904018;
    public static final int titleMarginStart = 2130904019;
    public static final int titleMarginTop = 2130904020;
    public static final int titleMargins = 2130904021;
    public static final int titleTextAppearance = 2130904022;
    public static final int titleTextColor = 2130904023;
    public static final int titleTextStyle = 2130904024;
    public static final int toolbarNavigationButtonStyle = 2130904026;
    public static final int toolbarStyle = 2130904027;
    public static final int tooltipForegroundColor = 2130904028;
    public static final int tooltipFrameBackground = 2130904029;
    public static final int tooltipText = 2130904031;
    public static final int track = 2130904036;
    public static final int trackTint = 2130904041;
    public static final int trackTintMode = 2130904042;
    /**
     * `ttcIndex` is 2130904052; the next constant, `viewInflaterClass`, is 2130904061.
     */
    public static final int ttcIndex = 2130904052;
    public static final int viewInflaterClass = 2130904061;
    public static final int voiceIcon = 2130904063;
    public static final int windowActionBar = 2130904070;
    public static final int windowActionBarOverlay = 2130904071;
    public static final int windowActionModeOverlay = 2130904072;
    public static final int windowFixedHeightMajor = 2130904073;
    public static final int windowFixedHeightMinor = 2130904074;
    public static final int windowFixedWidthMajor = 2130904075;
    public static final int windowFixedWidthMinor = 2130904076;
    public static final int windowMinWidthMajor = 2130904077;
    public static final int windowMinWidthMinor = 2130904078;
    /**
     * Highest value here; a constant added after it in name order must keep the rising order for
     * the sorted layout to hold.
     */
    public static final int windowNoTitle = 2130904079;
}
