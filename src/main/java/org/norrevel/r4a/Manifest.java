/*
 * Holds one custom permission name as a constant, grouped like Android's generated Manifest class.
 */
package org.norrevel.r4a;

public final class Manifest {
  public final static class permission {
    public final static String C2D_MESSAGE="org.r4africa.agricloud.permission.C2D_MESSAGE";
  }
}
