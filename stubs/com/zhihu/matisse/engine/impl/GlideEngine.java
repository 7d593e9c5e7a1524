// Stand-in for the Matisse library (not served by any registry): only the members this app calls.
package com.zhihu.matisse.engine.impl;

/** Image loader choice; the system picker draws its own thumbnails, so it holds nothing. */
public class GlideEngine {
}
