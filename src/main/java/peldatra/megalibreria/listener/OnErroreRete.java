/*
 * Callback that VerificaStatoRete runs when its no-network alert is closed or cancelled.
 */
package peldatra.megalibreria.listener;

public interface OnErroreRete
{
	public void erroreRete();
}
