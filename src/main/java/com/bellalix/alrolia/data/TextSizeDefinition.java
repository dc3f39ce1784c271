/*
 * Fixed GlobalTextSize levels for each screen element, plus a word count for each size level.
 * Screens read these static fields instead of choosing sizes themselves, so changing one constant
 * changes every view that uses it. The numbered lists above each group name the screen elements
 * that the constants below them cover.
 */
package com.bellalix.alrolia.data;

import com.bellalix.alrolia.MyApplication.GlobalTextSize;

public class TextSizeDefinition {
	
	/**
	 * The counts rise by exactly 3 for each step down in size, from 11 at XXL to 29 at XXS.
	 * Nothing in this class ties them to GlobalTextSize.
	 */
	public static final int wordsNumXXL = 11;
	public static final int wordsNumXL = 14;
	public static final int wordsNumL = 17;
	public static final int wordsNumM = 20;
	public static final int wordsNumS = 23;
	public static final int wordsNumXS = 26;
	public static final int wordsNumXXS = 29;
	
	//1. "Entry page":
		//01. headerFooter: L
		//02. headerTitle: XL
		
	public static final GlobalTextSize HeaderFooter = GlobalTextSize.L;
	/**
	 * HeaderTitle is one step above the L header and footer.
	 */
	public static final GlobalTextSize HeaderTitle = GlobalTextSize.XL;
	/**
	 * The footer pager text is XL, not the L given to HeaderFooter, and the list above has no
	 * entry for it.
	 */
	public static final GlobalTextSize FooterViewPagerText = GlobalTextSize.XL;
	
	//2. "CareGiverList":
		//01. header item: XL
		//02. Dialog title: XL
		//03. Dialog message: L
		//04. DIalog input field: XL
		//05. Dialog button: L
		//06. Wheel text: L
	
	public static final GlobalTextSize ListItem = GlobalTextSize.XL;
	
	/**
	 * Titles and input fields use XL, while message and buttons use L, as the CareGiverList list
	 * states.
	 */
	public static final GlobalTextSize DialogTitle = GlobalTextSize.XL;
	public static final GlobalTextSize DialogMessage = GlobalTextSize.L;
	public static final GlobalTextSize DialogInputField = GlobalTextSize.XL;
	public static final GlobalTextSize DialogButton = GlobalTextSize.L;
	
	/**
	 * The wheel text shares L with the dialog buttons.
	 */
	public static final GlobalTextSize WheelText = GlobalTextSize.L;
	
	//3. "EntryPage":
		//01. button text: L
		
	public static final GlobalTextSize EntryPageButton = GlobalTextSize.L;
	
	//4. "GridViewPage":
		//01. button text: L
		
	public static final GlobalTextSize GridButton = GlobalTextSize.L;
	
	//5. "SettingPage":
		//01. button text: L
		//02. text field: L
		//03. title of privacy: XL
		//04. description of privacy: L
		//05. title of service rule: XL
		//06. description of service rule: L
		
	public static final GlobalTextSize SettingButton = GlobalTextSize.L;
	/**
	 * Every setting text is L; only the privacy and service rule titles are raised to XL.
	 */
	public static final GlobalTextSize SettingText = GlobalTextSize.L;
	public static final GlobalTextSize SettingPrivacyTitle = GlobalTextSize.XL;
	public static final GlobalTextSize SettingPrivacyDescription = GlobalTextSize.L;
	public static final GlobalTextSize SettingServiceRuleTitle = GlobalTextSize.XL;
	public static final GlobalTextSize SettingServiceRuleDescription = GlobalTextSize.L;
	
	//6. "UserInfo":
		//01. table title: L
		//02. table content: L
		//03. table title: L
		//04. table content: L
		
	public static final GlobalTextSize UserInfoTableTitle = GlobalTextSize.L;
	/**
	 * Items 03 and 04 of the UserInfo list map to the UserDeviceStatus pair, not to a second table
	 * pair.
	 */
	public static final GlobalTextSize UserInfoTableContent = GlobalTextSize.L;
	public static final GlobalTextSize UserDeviceStatusTitle = GlobalTextSize.L;
	public static final GlobalTextSize UserDeviceStatusContent = GlobalTextSize.L;
	
	//7. "measure":
		//01. table attr: M
		//02. table value: L
		//03. chart axis: S
		//04. chart line description: L
		
	public static final GlobalTextSize MeasureTableAttr = GlobalTextSize.M;
	/**
	 * Values are one step larger than their attribute labels.
	 */
	public static final GlobalTextSize MeasureTableValue = GlobalTextSize.L;
	/**
	 * S is the smallest size used anywhere in this class; no field here uses XXL, XS or XXS.
	 */
	public static final GlobalTextSize MeasureChartAxis = GlobalTextSize.S;
	public static final GlobalTextSize MeasureChartLineDescription = GlobalTextSize.L;
	
	//8. "position":
		//01. button: L
		//02. map description: M
		//03. map pin description: M
		
	public static final GlobalTextSize PositionButton = GlobalTextSize.L;
	/**
	 * Position and ActivityArea use the same pattern: an L button, then M for the description and
	 * the pin.
	 */
	public static final GlobalTextSize PositionDescription = GlobalTextSize.M;
	public static final GlobalTextSize PositionPinDescription = GlobalTextSize.M;
	
	//9. "ActivityArea":
		//01. button: L
		//02. map description: M
		//03: map pin description: M
		
	public static final GlobalTextSize ActivityAreaButton = GlobalTextSize.L;
	/**
	 * The same M level as the position map description.
	 */
	public static final GlobalTextSize ActivityAreaDescription = GlobalTextSize.M;
	public static final GlobalTextSize ActivityAreaPinDescription = GlobalTextSize.M;
	
	//10. "ehr":
		//01. tab title: L
		
	public static final GlobalTextSize HistoryTabTitle = GlobalTextSize.L;
	
	//11. "history":
		//01. list attr: L
		
	public static final GlobalTextSize HistoryListAttr = GlobalTextSize.L;
		
	

}
