// Stand-in for blaze3d's RenderTarget: the frame the game draws into (the stand-in draws nothing).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
