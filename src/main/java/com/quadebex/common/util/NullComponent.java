/*
 * Empty Component subclass giving ImageLoader's shared MediaTracker the component it requires.
 */
package com.quadebex.common.util;

import java.awt.Component;

class NullComponent
  extends Component {}
