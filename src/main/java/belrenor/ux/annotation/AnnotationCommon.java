/*
 * Shared static width and height for annotation content, both starting at zero.
 */
package belrenor.ux.annotation;

public class AnnotationCommon {

    public static int s_nAnnotationContentWidth = 0;
    public static int s_nAnnotationContentHeight = 0;
}
