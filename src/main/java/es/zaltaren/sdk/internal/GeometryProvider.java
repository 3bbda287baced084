package es.zaltaren.sdk.internal;

import org.locationtech.jts.geom.GeometryFactory;

/**
 * Holds a {@link GeometryFactory} to build geometry objects.
 */
public final class GeometryProvider {

  public static final class Holder {}

  public static final Holder HOLDER = new Holder();








  /**
   * Each provider owns its own factory, which uses JTS defaults: floating precision and SRID 0.
   */
  public final GeometryFactory geometryFactory;

  public GeometryProvider() {
    geometryFactory = new GeometryFactory();
  }







}
