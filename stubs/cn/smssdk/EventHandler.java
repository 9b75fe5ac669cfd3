/*
 * Stand-in for cn.smssdk.EventHandler (Mob SMS verification SDK, not to be had as a package).
 * SMSSDK (stand-in) calls afterEvent on every registered handler when a code was sent or checked;
 * register.SetPasswordFragment and register.ResetPasswordByMobileActivity subclass it.
 */
package cn.smssdk;

public abstract class EventHandler {

	/**
	 * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE or SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   on success a map with "country" and "phone"; on error the Throwable saying why
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
