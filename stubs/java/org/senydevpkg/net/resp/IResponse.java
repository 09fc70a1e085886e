/*
 * Stand-in for the senydevpkg utility library (not served by any registry): the type every
 * answer bean that HttpLoader returns implements.
 */
package org.senydevpkg.net.resp;

import java.io.Serializable;

public interface IResponse extends Serializable {
}
