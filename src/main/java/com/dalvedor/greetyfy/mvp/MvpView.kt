/*
 * Empty marker interface; presenters accept only view types that implement it.
 */
package com.dalvedor.greetyfy.mvp

interface MvpView {

}
