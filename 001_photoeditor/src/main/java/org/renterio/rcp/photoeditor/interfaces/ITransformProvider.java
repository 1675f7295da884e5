/*
 * Declares a single method returning a java.awt.geom.AffineTransform for implementers to supply.
 */
package org.renterio.rcp.photoeditor.interfaces;

import java.awt.geom.AffineTransform;

public interface ITransformProvider {

    AffineTransform getAffineTransform();

}
