/*
 * Setup steps every screen implements: find views, apply fonts and mirror the layout for
 * right-to-left reading.
 */
package welvivex.apps.KSADrugsFree.activities;

public interface MasterInterface 
{
	void initViews();
	void setFonts();
	void handleRTL();
}
