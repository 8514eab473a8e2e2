/*
 * Mutable integer pair cx and cy, both zero by default.
 */
package belrenor.ux.annotation;

public class CSize{
	public int cx, cy;
	
	public CSize() {
		cx = 0;
		cy = 0;
	}
	
	public CSize(int width, int height) {
		cx = width;
		cy = height;
	}
}
