/*
 * Shows the player's game record as a full-screen HTML table inside a WebView. onCreate builds the
 * whole page in one StringBuilder: a heading, a header row, one block per game type appended by
 * that type's stats object, a totals row summed from the same static objects in GameSelection, and
 * a legend for the column letters. The finished markup is loaded into the WebView in one call.
 * Settings.isGoogleTV switches the font sizes and the legend language.
 */
package com.kb.Carrom3DFulla;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.kb.Carrom3DFulla.GameSelection.GameSelection;
import com.kb.Carrom3DFulla.Help.Helpers;
import com.kb.Carrom3DFulla.Settings.Settings;

/**
 * Reads the stats held in static fields of GameSelection. It keeps no state of its own and
 * rebuilds the page each time it is created.
 */
public class ScoresActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.gamestats);
		WebView wv = (WebView)findViewById(R.id.WebView01);
		
		// Every part of the page is appended to this one builder in display order, so the order of
		// the appends below is the order of the markup.
		StringBuilder page = new StringBuilder();
		
		page.append("<body style='background-color:transparent'>");
		page.append("<div style='width:100%%;margin-top:20px;text-align:center;color:#ffffff'>");
		page.append("<h3 style='color:#ee9900;font-weight:bold'>比赛成绩</h3>");
		// When the flag is set the table text is drawn at 1.5em. Otherwise it uses the default
		// size.
		if (Settings.isGoogleTV)
			page.append("<table border='1' cellspacing='0' cellpadding='5' style='width:100%;margin-left:auto;margin-right:auto;color:#ffffff;font-size:1.5em'>");
		else
			page.append("<table border='1' cellspacing='0' cellpadding='5' style='width:100%;margin-left:auto;margin-right:auto;color:#ffffff'>");
		page.append("<tr style='background-color:#225577; line-height:1.75em;'><th style='text-align:left'>比赛</th><th style='text-align:center'>W</th><th style='text-align:center'>L</th><th style='text-align:center'>A</th><th style='text-align:center'>B</th><th style='text-align:center'>现金</th></tr>");
		
		// Each stats object gets the shared builder and a display label. The order of these calls
		// is the order its output appears in the table.
		GameSelection.statsPoolUS8.toHTMLString(page, "美式台球(8球)");
		GameSelection.statsPoolUS9.toHTMLString(page, "美式台球(9球)");
		GameSelection.statsPoolUK8.toHTMLString(page, "英式台球(8球)");
		GameSelection.statsPoolUS6.toHTMLString(page, "美式台球(6球)");
		GameSelection.statsPoolUS10.toHTMLString(page, "美式台球(10球)");
		GameSelection.statsPoolUS3.toHTMLString(page, "3球落袋");
		GameSelection.statsPoolStraight.toHTMLString(page, "14.1台球");
		GameSelection.statsOnePocket.toHTMLString(page, "单袋台球");
		GameSelection.statsCaromBilliards.toHTMLString(page, "法式台球");
		GameSelection.statsSnooker.toHTMLString(page, "斯诺克");
		GameSelection.statsSnooker6.toHTMLString(page, "斯诺克(6球)");
		GameSelection.statsSnooker10.toHTMLString(page, "斯诺克(10球)");
		GameSelection.statsPoolDrill.toHTMLString(page, "台球练习");
		GameSelection.statsSquareCarrom.toHTMLString(page, "方形印度桌游");
		GameSelection.statsHexCarrom.toHTMLString(page, "六边形印度桌游");
		GameSelection.statsRoundCarrom.toHTMLString(page, "圆形印度桌游");		
		GameSelection.statsCrokinole.toHTMLString(page, "加拿大棋");
		
		// Each of W, L, A and cash is the sum of that field over all seventeen stats objects. For
		// example, won values of 3 and 2 with every other won value 0 show a W total of 5. B is
		// not summed and always shows "-". The %d conversions need each sum to be an integer type.
		// This string also closes the table.
		page.append(String.format("<tr style='background-color:#333639; font-weight:bold;color:#ee7700; line-height:1.75em;'><td>总计</td><td>%d</td><td>%d</td><td>%d</td><td>-</td><td>%d</td></tr></table>",
								  GameSelection.statsPoolUS8.won + GameSelection.statsPoolUS9.won + GameSelection.statsPoolUK8.won + GameSelection.statsPoolUS6.won + GameSelection.statsPoolUS10.won + GameSelection.statsPoolUS3.won + 
									GameSelection.statsPoolStraight.won + GameSelection.statsOnePocket.won + GameSelection.statsCaromBilliards.won + GameSelection.statsSnooker.won + GameSelection.statsSnooker6.won + GameSelection.statsSnooker10.won + 
									GameSelection.statsPoolDrill.won + GameSelection.statsSquareCarrom.won + GameSelection.statsRoundCarrom.won + GameSelection.statsHexCarrom.won + GameSelection.statsCrokinole.won,
								  GameSelection.statsPoolUS8.lost + GameSelection.statsPoolUS9.lost + GameSelection.statsPoolUK8.lost + GameSelection.statsPoolUS6.lost + GameSelection.statsPoolUS10.lost + GameSelection.statsPoolUS3.lost + 
									GameSelection.statsPoolStraight.lost + GameSelection.statsOnePocket.lost + GameSelection.statsCaromBilliards.lost + GameSelection.statsSnooker.lost + GameSelection.statsSnooker6.lost + GameSelection.statsSnooker10.lost + 
									GameSelection.statsPoolDrill.lost + GameSelection.statsSquareCarrom.lost + GameSelection.statsRoundCarrom.lost + GameSelection.statsHexCarrom.lost + GameSelection.statsCrokinole.lost,
								  GameSelection.statsPoolUS8.abandoned + GameSelection.statsPoolUS9.abandoned + GameSelection.statsPoolUK8.abandoned + GameSelection.statsPoolUS6.abandoned + GameSelection.statsPoolUS10.abandoned + GameSelection.statsPoolUS3.abandoned + 
									GameSelection.statsPoolStraight.abandoned + GameSelection.statsOnePocket.abandoned + GameSelection.statsCaromBilliards.abandoned + GameSelection.statsSnooker.abandoned + GameSelection.statsSnooker6.abandoned + GameSelection.statsSnooker10.abandoned + 
									GameSelection.statsPoolDrill.abandoned + GameSelection.statsSquareCarrom.abandoned + GameSelection.statsRoundCarrom.abandoned + GameSelection.statsHexCarrom.abandoned + GameSelection.statsCrokinole.abandoned,
								  GameSelection.statsPoolUS8.cash + GameSelection.statsPoolUS9.cash + GameSelection.statsPoolUK8.cash + GameSelection.statsPoolUS6.cash + GameSelection.statsPoolUS10.cash + GameSelection.statsPoolUS3.cash + 
									GameSelection.statsPoolStraight.cash + GameSelection.statsOnePocket.cash + GameSelection.statsCaromBilliards.cash + GameSelection.statsSnooker.cash + GameSelection.statsSnooker6.cash + GameSelection.statsSnooker10.cash + 
									GameSelection.statsPoolDrill.cash + GameSelection.statsSquareCarrom.cash + GameSelection.statsRoundCarrom.cash + GameSelection.statsHexCarrom.cash + GameSelection.statsCrokinole.cash));
		// The flag also picks the legend text: English when set and at 1.5em, Chinese at 1em
		// otherwise.
		if (Settings.isGoogleTV)
			page.append("<div style='font-size:1.5em; margin-top:1em; color:#ee9900; text-align:left;'><ul><li>W:&nbsp; Won</li><li>L:&nbsp; Lost</li><li>A:&nbsp; Abandoned</li>" +
						"<li>B:&nbsp; Max Break in Snooker</li></ul></div>");
		else
			page.append("<div style='font-size:1em; margin-top:1em; color:#ee9900; text-align:left;'><ul><li>W:&nbsp; 赢球</li><li>L:&nbsp; 输球</li><li>A:&nbsp; 弃赛</li>" +
						"<li>B:&nbsp; 斯诺克最高单杆得分</li></ul></div>");
		page.append("</div><br/><br/></body>");
		wv.loadDataWithBaseURL("file:///android_res/raw/",page.toString(),"text/html","UTF-8",null);		
		// The page body is transparent, so this black fill is what shows behind the white and
		// orange text.
		wv.setBackgroundColor(Color.BLACK);		
		Helpers.DisableWebViewHardwareAccel(wv);
	}

}
