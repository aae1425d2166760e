/*
 * Shows step-by-step instructions for keeping the app running in the background, choosing the text
 * by device brand and by whether the configured country is CN. onCreate wires the title bar, shows
 * the raw brand, and picks a first guide by lowercasing Build.BRAND and matching it against fixed
 * strings, falling back to the generic guide. A tap on changeSysText opens a ListSelectDialog of
 * eight systems, and the chosen index both retitles settingMethodText and calls the matching
 * show*Guide method. Every guide method writes into the same oper_text view, so whichever ran last
 * decides what is on screen.
 */
package com.bellelin.imm.ui.view;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bellelin.imm.R;
import com.bellelin.imm.util.AppUtils;
import com.bellelin.imm.ui.widget.ListSelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The only state of its own is three TextView references found in onCreate; the guide methods look
 * up oper_text on each call instead of keeping it in a field.
 */
public class BackgroundPermissionActivity extends BABaseActivity {

 /**
  * Shows Build.BRAND exactly as reported, without the lowercasing used for matching.
  */
 TextView currentSysText;
 /**
  * The layout's own text stays until the user picks an entry in the dialog, which sets it to the
  * entry name plus the im_setting_method string.
  */
 TextView settingMethodText;
 /**
  * Tapping it opens the system picker; it has no other behaviour in this class.
  */
 TextView changeSysText;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // setContentView must come before every findViewById below, otherwise they return null and the
  // setText calls that follow throw.
  setContentView(R.layout.activity_background_permission);
  // titleName and titleBack are not declared in this class, so these assign fields inherited from
  // BABaseActivity.
  titleName = (TextView) findViewById(R.id.tv_title_name);
  titleName.setText(R.string.im_run_permission_check_in_background);

  titleBack = (TextView) findViewById(R.id.tv_title_back);
  titleBack.setText(R.string.im_titlebar_left_back);
  titleBack.setVisibility(View.VISIBLE);
  // setCompoundDrawables draws the drawable at its current bounds rather than its intrinsic size,
  // so the arrow's size comes from the bounds that AppUtils.getScaledDrawable leaves on it.
  titleBack.setCompoundDrawables(AppUtils.getScaledDrawable(this, R.drawable.im_arrow_left), null, null, null);
  titleBack.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // Routing the title arrow through onBackPressed makes it behave the same as the system back
    // key instead of calling finish directly.
    BackgroundPermissionActivity.this.onBackPressed();
   }
  });
  currentSysText = (TextView) findViewById(R.id.tv_current_sys);
  settingMethodText = (TextView) findViewById(R.id.tv_text_title);
  changeSysText = (TextView) findViewById(R.id.tv_change_sys_text);
  currentSysText.setText(android.os.Build.BRAND);
  // The listener builds a new list and a new dialog on every tap, so nothing about an earlier
  // choice carries over between openings.
  changeSysText.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    // The order of this list is the key for the switch in onGuideItemSelected. Each system's
    // position must match the guide that the brand chain in onCreate picks. For example, "vivo
    // Funtouch OS" is at index 1, and the "vivo" brand both lead to showVivoGuide.
    // Reordering or inserting entries requires updating both places.
    List<String> phones = new ArrayList<>();
    phones.add("OPPO ColorOS");
    phones.add("vivo Funtouch OS");
    phones.add("xiaomi MIUI");
    phones.add("huawei EMUI");
    phones.add("Samsung");
    phones.add("Flyme");
    phones.add("Smartisan OS");
    // The last entry's label comes from resources, so it is localized, while the seven system
    // names above are fixed strings.
    phones.add(getString(R.string.im_other_phone));
    // The lambda only forwards to onGuideItemSelected, passing the same list so the handler can
    // read the tapped entry's label by position.
    new ListSelectDialog.Builder<String>(BackgroundPermissionActivity.this, true).setItems(phones).setOnItemClickListener((dialog, itemView, position) -> onGuideItemSelected(phones, dialog, itemView,
            position)).create().show();
   }

   // Declared inside the anonymous listener, so it is private to that listener and reaches
   // settingMethodText and the guide methods through the enclosing activity instance.
   private void onGuideItemSelected(List<String> phones, ListSelectDialog dialog, View view, int position) {
    // The heading is set before the switch, so it changes even for a position that matches no
    // case. For example, position 7 gives the localized other-phone label followed by the
    // im_setting_method text, and then the generic guide is shown.
    settingMethodText.setText(phones.get(position) + getString(R.string.im_setting_method));
    switch (position) {
     case 0:
      showOppoGuide();
      break;
     case 1:
      showVivoGuide();
      break;
     case 2:
      showXiaomiGuide();
      break;
     case 3:
      showHuaweiGuide();
      break;
     case 4:
      showSamsungGuide();
      break;
     case 5:
      showMeizuGuide();
      break;
     case 6:
      showSmartisanGuide();
      break;
     case 7:
      showGenericGuide();
      break;
     // Any position outside 0 to 7 leaves the current guide text in place.
     default:
      break;
    }
    // The dialog is dismissed only after the guide text is written, and this happens for every
    // position, the default case included.
    dialog.dismiss();
   }
  });

  // Show the guide that matches the device brand
  if(android.os.Build.BRAND.toLowerCase()==null){
   showGenericGuide();
  }else if (android.os.Build.BRAND.toLowerCase(Locale.ROOT).equals("huawei")||android.os.Build.BRAND.toLowerCase(Locale.ROOT).equals("honor")) {
   showHuaweiGuide();
  }else if(android.os.Build.BRAND.toLowerCase(Locale.ROOT).equals("xiaomi")){
   showXiaomiGuide();
  }else if(android.os.Build.BRAND.toLowerCase(Locale.ROOT).equals("oppo")){
   showOppoGuide();
  }else if(android.os.Build.BRAND.toLowerCase(Locale.ROOT).equals("vivo")){
   showVivoGuide();
  }else if(android.os.Build.BRAND.toLowerCase(Locale.ROOT).equals("meizu")){
   showMeizuGuide();
  }else if(android.os.Build.BRAND.toLowerCase(Locale.ROOT).equals("samsung")){
   showSamsungGuide();
  }else if(android.os.Build.BRAND.toLowerCase(Locale.ROOT).equals("smartisan")){
   showSmartisanGuide();
  }else {
   showGenericGuide();
  }
 }

 /**
  * Four numbered steps without section headings, unlike the brand guides; it looks up oper_text
  * each time and replaces its whole text.
  */
 private void showGenericGuide(){
  TextView textView=(TextView) findViewById(R.id.oper_text);
  // Only the country code is checked, not the language: a zh_TW locale gets the English text,
  // while en_CN gets the Chinese text.
  if(getResources().getConfiguration().locale.getCountry().equals("CN")){
   // The "\n" characters only split the Java source; Html.fromHtml treats them as whitespace, so
   // the visible line breaks come from the p tags.
   textView.setText(Html.fromHtml("<p>1.在最近打开的程序页面中锁定示例通App</p>\n" +
           "<p>2.在安全中心或手机设置中找到自启动管理, 然后找到示例通App, 并打开开关;</p>\n" +
           "<p>3.在安全中心或手机设置中将示例通App加入其白名单;</p>\n" +
           "<p>4.若手机中安装了相关的应用休眠工具, 如绿色守护、自启管家等应用, 则需要将示例通App从这些休眠应用列表中删除.</p>"));

  }else{
   // The English text mirrors the Chinese steps one to one, so changing a step means editing both
   // branches.
   textView.setText(Html.fromHtml("<p>1. Lock the Demo Chat App in the recently opened program page</p>\n" +
           "<p>2. Find the self-starting management in the security center or phone settings, then find the Demo Chat App, and turn on the switch;</p>\n" +
           "<p>3. Add Demo Chat App to its whitelist in the security center or phone settings;</p>\n" +
           "<p>4. If relevant application sleep tools, such as Green Guardian, self-starting housekeeper, etc., are installed in the phone, you need to delete the Demo Chat App from the list of these sleep applications.</p>"));
  }
 }


 /**
  * Three headed sections, each a font and big heading followed by numbered p steps: locking the
  * app in the recent-apps page, self-start management, and power management.
  */
 private void showSmartisanGuide() {
  String appName = "【" + getString(R.string.im_app_name) + "】";
  TextView textView=(TextView) findViewById(R.id.oper_text);
  if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
   // The font tags carry no attributes, so only the big tag inside them changes how each heading
   // is rendered.
   textView.setText(Html.fromHtml("<font >" + "<big>" + "锁定应用:" + "</big>" + "</font>\n" +
           "<p>1.双击菜单键, 进入最近打开的程序页面;</p>\n" +
           "<p>2.长按示例通APP卡片, 在App卡片下方出现图钉的标志即可.</p>\n" +
           "<font>" + "<big>" + "自启动管理:" + "</big>" + "</font>\n" +
           "<p>1.打开手机管理, 点击权限管理;</p>\n" +
           "<p>2.点击自启动权限管理;</p>\n" +
           "<p>3.找到示例通APP, 点击进入, 将允许被系统启动开关开启。</p>\n" +
           "<font>" + "<big>" + "电源管理:" + "</big>" + "</font>\n" +
           "<p>1.打开手机管理, 点击省电优化;</p>\n" +
           "<p>2.点击应用耗电优化;</p>\n" +
           "<p>3.找到示例通APP, 并关闭开关.</p>"));
  } else {
   textView.setText(Html.fromHtml("<font >" + "<big>" + "Lock application:" + "</big>" + "</font>\n" +
           "<p>1. Double-click the menu button to enter the recently opened program page;</p>\n" +
           "<p>2. Long press the Demo Chat APP card, and the thumbtack will appear below the App card.</p>\n" +
           "<font>" + "<big>" + "Self-start management:" + "</big>" + "</font>\n" +
           "<p>1. Open the phone management, click Permission Management;</p>\n" +
           "<p>2. Click self-start permission management;</p>\n" +
           "<p>3. Find the Demo Chat APP, click to enter, it will be allowed to be turned on by the system startup switch.</p>\n" +
           "<font>" + "<big>" + "Power Management:" + "</big>" + "</font>\n" +
           "<p>1. Open the phone management, click on power saving optimization;</p>\n" +
           "<p>2. Click to apply power consumption optimization;</p>\n" +
           "<p>3. Find the Demo Chat APP, and turn off the switch.</p>"));
  }
 }

 /**
  * Same three sections as the other brand guides, with a four-step lock section and a five-step
  * power section.
  */
 private void showSamsungGuide() {
  String appName = "【" + getString(R.string.im_app_name) + "】";
  TextView textView=(TextView) findViewById(R.id.oper_text);
  if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
   textView.setText(Html.fromHtml("<font >" + "<big>" + "锁定应用:" + "</big>" + "</font>\n" +
           "<p>1.点击菜单键, 进入最近打开的程序页面</p>\n" +
           "<p>2.点击右上角更多图标, 选择锁定应用程序</p>\n" +
           "<p>3.在示例通APP卡片上, 点击锁定图标</p>\n" +
           "<p>4.点击完成按钮即可;</p>\n" +
           "<font>" + "<big>" + "自启动管理:" + "</big>" + "</font>\n" +
           "<p>1.打开智能管理器;</p>\n" +
           "<p>2.右滑屏幕, 点击自动运行应用程序;</p>\n" +
           "<p>3.找到示例通APP, 并打开开关</p>\n" +
           "<font>" + "<big>" + "电源管理:" + "</big>" + "</font>\n" +
           "<p>1.打开智能管理器;</p>\n" +
           "<p>2.选择电池, 点击进入相应设置页;</p>\n" +
           "<p>3.点击未监视的应用程序, 找到示例通APP并点击进入;</p>\n" +
           "<p>4.点击电池, 找到并点击优化电池使用量;</p>\n" +
           "<p>5.选择所有应用程序, 找到示例通APP, 并关闭开关</p>"));
  } else {
   // The English branch keeps the same heading and paragraph tags as the Chinese text, so both
   // render with the same structure.
   textView.setText(Html.fromHtml("<font >" + "<big>" + "Lock application:" + "</big>" + "</font>\n" +
           "<p>1. Click the menu button to enter the recently opened program page</p>\n" +
           "<p>2. Click on the more icon in the upper right corner and select lock application</p>\n" +
           "<p>3. On the Demo Chat APP card, click the lock icon</p>\n" +
           "<p>4. Click the Finish button;</p>\n" +
           "<font>" + "<big>" + "self-start management:" + "</big>" + "</font>\n" +
           "<p>1. Open Smart Manager;</p>\n" +
           "<p>2. Swipe the screen to the right and click to run the application automatically;</p>\n" +
           "<p>3. Find the Demo Chat APP, and turn on the switch</p>\n" +
           "<font>" + "<big>" + "Power Management:" + "</big>" + "</font>\n" +
           "<p>1. Open Smart Manager;</p>\n" +
           "<p>2. Select the battery, click to enter the corresponding setting page;</p>\n" +
           "<p>3. Click on the unmonitored application, find the Demo Chat APP and click to enter;</p>\n" +
           "<p>4. Click on battery, find and click to optimize battery usage;</p>\n" +
           "<p>5. Select all applications, find the Demo Chat APP, and turn off the switch</p>"));
  }
 }

 /**
  * Has only the lock and self-start sections; unlike the other brand guides it carries no
  * power-management steps.
  */
 private void showMeizuGuide() {
  String appName = "【" + getString(R.string.im_app_name) + "】";
  TextView textView=(TextView) findViewById(R.id.oper_text);
  if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
   textView.setText(Html.fromHtml("<font>" + "<big>" + "锁定应用:" + "</big>" + "</font>\n" +
           "<p>1.在桌面左侧上滑, 进入最近打开的程序页面;</p>\n" +
           "<p>2.在示例通APPApp上长按, 在App上方出现锁定的标志即可.</p>\n" +
           "<font>" + "<big>" + "自启动管理:" + "</big>" + "</font>\n" +
           "<p>1.打开手机管家;</p>\n" +
           "<p>2.点击权限管理;</p>\n" +
           "<p>3.选择后台管理</p>\n" +
           "<p>4.找到并点击示例通APP, 将允许后台运行进行勾选</p>"));
  } else {
   textView.setText(Html.fromHtml("<font>" + "<big>" + "Lock application:" + "</big>" + "</font>\n" +
           "<p>1. Swipe on the left side of the desktop to enter the recently opened program page;</p>\n" +
           "<p>2. Long press on the Demo Chat APP App, and the lock icon will appear on the top of the App.</p>\n" +
           "<font>" + "<big>" + "Self-start management:" + "</big>" + "</font>\n" +
           "<p>1. Open the phone manager;</p>\n" +
           "<p>2. Click Permission Management;</p>\n" +
           "<p>3. Select background management</p>\n" +
           "<p>4. Find and click the Demo Chat APP, it will allow the background to run to check</p>"));
  }
 }


 /**
  * Same three-section layout; its power section has the user enable a background high-consumption
  * permission rather than turn a switch off.
  */
 private void showVivoGuide() {
  String appName = "【" + getString(R.string.im_app_name) + "】";
  TextView textView = (TextView) findViewById(R.id.oper_text);
  if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
   textView.setText(Html.fromHtml("<font >" + "<big>" + "锁定应用:" + "</big>" + "</font>\n" +
           "<p>1.点击菜单键, 进入最近打开的程序页面;</p>\n" +
           "<p>2.将示例通APP下拉, 在App卡片上方出现锁定的标志即可.</p>\n" +
           "<font >" + "<big>" + "自启动管理:" + "</big>" + "</font>\n" +
           "<p>1.打开i管家, 点击软件管理;</p>\n" +
           "<p>2.在软件管理中找到自启动管理;</p>\n" +
           "<p>3.在自启动管理中找到示例通APP, 并打开开关.</p>\n" +
           "<font >" + "<big>" + "电源管理:" + "</big>" + "</font>\n" +
           "<p>1.打开i管家, 点击省电管理;</p>\n" +
           "<p>2.选择后台高耗电;</p>\n" +
           "<p>3.找到示例通APP, 并开启权限.</p>"));
  } else {
   textView.setText(Html.fromHtml("<font >" + "<big>" + "Lock application:" + "</big>" + "</font>\n" +
           "<p>1. Click the menu button to enter the recently opened program page;</p>\n" +
           "<p>2. Pull down the Demo Chat APP, and a locked sign appears on the top of the App card.</p>\n" +
           "<font >" + "<big>" + "self-start management:" + "</big>" + "</font>\n" +
           "<p>1. Open i Manager, click Software Management;</p>\n" +
           "<p>2. Find the self-start management in the software management;</p>\n" +
           "<p>3. Find the Demo Chat APP in the self-start management, and turn on the switch.</p>\n" +
           "<font >" + "<big>" + "Power Management:" + "</big>" + "</font>\n" +
           "<p>1. Open i Butler, click Power Saving Management;</p>\n" +
           "<p>2. Select high power consumption in the background;</p>\n" +
           "<p>3. Find Demo Chat APP, and enable permissions.</p>"));
  }
 }

 /**
  * Three sections as in the other brand guides, but the headings end in semicolons and the pieces
  * are joined with spaces instead of newlines. Both are whitespace to Html.fromHtml, so the breaks
  * render the same way.
  */
 private void showXiaomiGuide() {
  String appName = "【" + getString(R.string.im_app_name) + "】";
  TextView textView = (TextView) findViewById(R.id.oper_text);
  if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
   textView.setText(Html.fromHtml("<font>" + "<big>" + "锁定应用;" + "</big>" + "</font> "
           + "<p>1.点击菜单键, 进入最近打开的程序页面;</p> "
           + "<p>2.选择示例通APP卡片, 并将其锁定。</p> "
           + "<font>" + "<big>" + "自启动管理;" + "</big>" + "</font> "
           + "<p>1.打开安全中心,点击授权管理;</p> "
           + "<p>2.选择自启动管理;</p> "
           + "<p>3.找到示例通APP, 并打开开关。</p> "
           + "<font>" + "<big>" + "电源管理;" + "</big>" + "</font> "
           + "<p>1.打开系统设置;</p> "
           + "<p>2.选择电量和性能;</p> "
           + "<p>3.选择应用配置;</p> "
           + "<p>4.找到示例通APP后点击进入, 在后台配置中选择无限制。</p>"));
  } else {
   // The English branch keeps the same semicolon headings and space separators as the Chinese one.
   textView.setText(Html.fromHtml("<font>" + "<big>" + "Lock the application;" + "</big>" + "</font> "
           + "<p>1. Click the menu button to enter the recently opened program page;</p> "
           + "<p>2. Select the Demo Chat APP Card, and lock it.</p> "
           + "<font>" + "<big>" + "Auto-start management;" + "</big>" + "</font> "
           + "<p>1. Open the Security Center, click Authorization Management;</p> "
           + "<p>2 .Select self-start management;</p> "
           + "<p>3. Find the Demo Chat APP, and turn on the switch.</p> "
           + "<font>" + "<big>" + "Power Management;" + "</big>" + "</font> "
           + "<p>1. Open the system settings;</p> "
           + "<p>2. Select the battery and performance;</p> "
           + "<p>3. Select the application configuration;</p> "
           + "<p>4. Find the Demo Chat APP and click to enter, in the background Choose unlimited in configuration.</p>"));
  }
 }

 /**
  * The longest guide: its self-start section first has a switch turned off and then all options
  * checked in a batch manual-management screen, followed by alternate steps for when that way
  * cannot be followed. Its power section ends with a note that newer system versions need no
  * change.
  */
 private void showHuaweiGuide() {
  String appName = "【" + getString(R.string.im_app_name) + "】";
  TextView textView=(TextView) findViewById(R.id.oper_text);
  if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
   textView.setText(Html.fromHtml("<font >" + "<big>" + "锁定应用:" + "</big>" + "</font>\n" +
           "<p>1.点击菜单键, 进入最近打开的程序页面;</p>\n" +
           "<p>2.将示例通APPApp下拉, 在App卡片上方出现锁定的标志即可.</p>\n" +
           "<font >" + "<big>" + "自启动管理:" + "</big>" + "</font>\n" +
           "<p>1.打开手机管家;</p>\n" +
           "<p>2.选择启动管理, 点击进入;</p>\n" +
           "<p>3.找到示例通APP, 并将开关置为关闭状态;</p>\n" +
           "<p>4.选择批量手动管理, 点击进入;</p>\n" +
           "<p>5.找到示例通APP, 将自启动、关联启动、后台活动全部勾选.</p>\n" +
           "若按照以上方法无法设置, 请尝试按照如下步骤进行设置:</p>\n" +
           "<p>1.打开手机的系统设置;</p>\n" +
           "<p>2.选择权限管理, 点击进入;</p>\n" +
           "<p>3.选择自启动管理, 点击进入;</p>\n" +
           "<p>4.找到示例通APP, 并打开开关.</p>\n" +
           "<font >" + "<big>" + "电源管理:" + "</big>" + "</font>\n" +
           "<p>1.打开手机的系统设置;</p>\n" +
           "<p>2.选择高级设置, 点击进入;</p>\n" +
           "<p>3.选择电池管理, 点击进入;</p>\n" +
           "<p>4.选择受保护应用;</p>\n" +
           "<p>5.找到示例通APP, 并打开开关.</p>\n" +
           "</p>若EMUI版本较新, 则无需设置此项.</p>"));

  } else {
   // The English text keeps the same tag layout as the Chinese text above, including the alternate
   // steps and the closing note.
   textView.setText(Html.fromHtml("<font >" + "<big>" + "Lock application:" + "</big>" + "</font>\n" +
           "<p>1. Click the menu button to enter the recently opened program page;</p>\n" +
           "<p>2. Pull down the Demo Chat APPApp, and a locked sign appears on the top of the App card.</p>\n" +
           "<font >" + "<big>" + "self-start management:" + "</big>" + "</font>\n" +
           "<p>1. Open the phone manager;</p>\n" +
           "<p>2. Select start management, click to enter;</p>\n" +
           "<p>3. Find the Demo Chat APP, and set the switch to the off state;</p>\n" +
           "<p>4. Select batch manual management, click to enter;</p>\n" +
           "<p>5. Find the Demo Chat APP, and check all the auto start, associated start, and background activities.</p>\n" +
           "If you cannot set it according to the above method, please try to set it according to the following steps:</p>\n" +
           "<p>1. Open the phone's system settings;</p>\n" +
           "<p>2. Select permission management, click to enter;</p>\n" +
           "<p>3. Select self-start management, click to enter;</p>\n" +
           "<p>4. Find the Demo Chat APP, and turn on the switch.</p>\n" +
           "<font >" + "<big>" + "Power Management:" + "</big>" + "</font>\n" +
           "<p>1. Open the phone's system settings;</p>\n" +
           "<p>2. Select advanced settings, click to enter;</p>\n" +
           "<p>3. Select battery management, click to enter;</p>\n" +
           "<p>4. Select a protected application;</p>\n" +
           "<p>5. Find the Demo Chat APP, and turn on the switch.</p>\n" +
           "</p>If the EMUI version is newer, you don't need to set this.</p>"));
  }

 }

 /**
  * Three sections, with an alternate route placed after the power-management steps for when those
  * steps cannot be followed.
  */
 private void showOppoGuide() {
  String appName = "【" + getString(R.string.im_app_name) + "】";
  TextView textView=(TextView) findViewById(R.id.oper_text);
  // As in every guide method, the country check alone picks the language; choosing a guide from
  // the dialog does not change it.
  if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
   textView.setText(Html.fromHtml("<font >" + "<big>" + "锁定应用:" + "</big>" + "</font>\n" +
           "<p>1.点击菜单键, 进入最近打开的程序页面;</p>\n" +
           "<p>2.将示例通APPApp下拉, 在App卡片上方出现锁定的标志即可.</p>\n" +
           "<font >" + "<big>" + "自启动管理:" + "</big>" + "</font>\n" +
           "<p>1.打开手机管家, 在手机管家中找到权限隐私;</p>\n" +
           "<p>2.在权限隐私中找到自启动管理, 点击进入;</p>\n" +
           "<p>3.在程序列表中找到示例通APP, 并打开开关.</p>\n" +
           "<font >" + "<big>" + "电源管理:" + "</big>" + "</font>\n" +
           "<p>1.打开系统设置, 点击电池;</p>\n" +
           "<p>2.点击耗电保护;</p>\n" +
           "<p>3.找到示例通APP, 点击进入, 将后台冻结和检测到异常时自动优化2个开关进行关闭;</p>\n" +
           "<p>若按照以上方法无法设置, 请尝试按照如下步骤进行设置：</p>\n" +
           "<p>1.打开安全中心, 在安全中心中找到纯净后台;</p>\n" +
           "<p>2.在纯净后台中点击添加应用;</p>\n" +
           "<p>3.在应用列表中找到并勾选示例通APP, 点击确定键即可.</p>"));
  } else {
   // The English branch follows the Chinese one section by section, including the alternate route
   // at the end.
   textView.setText(Html.fromHtml("<font >" + "<big>" + "Lock application:" + "</big>" + "</font>\n" +
           "<p>1. Click the menu button to enter the recently opened program page;</p>\n" +
           "<p>2. Pull down the Demo Chat APPApp, and a locked sign appears on the top of the App card.</p>\n" +
           "<font >" + "<big>" + "self-start management:" + "</big>" + "</font>\n" +
           "<p>1. Open the phone manager, and find the permission privacy in the phone manager;</p>\n" +
           "<p>2. Find the self-start management in the permission privacy, click to enter;</p>\n" +
           "<p>3. Find the Demo Chat APP in the program list, and turn on the switch.</p>\n" +
           "<font >" + "<big>" + "Power Management:" + "</big>" + "</font>\n" +
           "<p>1. Open the system settings, click on battery;</p>\n" +
           "<p>2. Click Power Consumption Protection;</p>\n" +
           "<p>3. Find the Demo Chat APP, click to enter, freeze the background and automatically optimize 2 switches to turn off when an abnormality is detected;</p>\n" +
           "<p>If you cannot set it according to the above method, please try to set it according to the following steps:</p>\n" +
           "<p>1. Open the security center, and find the pure background in the security center;</p>\n" +
           "<p>2. Click to add an application in the pure background;</p>\n" +
           "<p>3. Find and check the Demo Chat APP in the application list, and click the OK button.</p>"));
  }
 }
}
