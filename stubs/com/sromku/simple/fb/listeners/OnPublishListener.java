// Stand-in for SimpleFacebook's OnPublishListener (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener extends OnActionListener<String> {
}
