/*
 * Callback given a rotation angle and a point cx, cy.
 */
package belrenor.ux;

interface OnRotateListener {
	void onRotate(float fAngle, float cx, float cy);
}
