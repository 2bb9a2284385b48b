/*
 * Pipeline stages in order; MAX comes last and serves as the stage count.
 */
package com.prinedex.ncam;

enum Stage {
    PREVIEW,
    CONVERT,
    TEXTURE_UPLOAD,
    DRAW,
    
    MAX
}
