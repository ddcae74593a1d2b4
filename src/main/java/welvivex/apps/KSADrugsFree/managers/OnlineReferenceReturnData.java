/*
 * Public fields that carry a success flag, an error message and a reference link together as one
 * result.
 */
package welvivex.apps.KSADrugsFree.managers;

public class OnlineReferenceReturnData
{
	public boolean Succeeded;
	public String errorMessage;
	public String referenceLink;
}
