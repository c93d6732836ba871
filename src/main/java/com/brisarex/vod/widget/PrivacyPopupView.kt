/*
 * Shows a centered consent popup whose body text turns two mark-prefixed agreement names into
 * tappable links that open a web route. The base popup calls initPopupContent when it builds the
 * content, and that method does the layout lookup and theming and wires both buttons to onClick.
 * Callers may attach interface listeners through setListener, lambda actions through
 * registerListener, or both, and onClick runs them in that order before dismissing.
 */
package com.brisarex.vod.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.garvefen.base.ext.navigation
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.brisarex.vod.R

class PrivacyPopupView(context: Context) : CenterPopupView(context),View.OnClickListener {

    /**
     * Both button references stay null until initPopupContent looks them up in the inflated
     * layout.
     */
    var tv_cancel: TextView?=null
    var tv_confirm: TextView?=null
    var confirmListener: OnConfirmListener? = null
    var cancelListener: OnCancelListener? = null

    var title: CharSequence? = null
    var content: CharSequence? = null
    /**
     * Holds the lambdas from the latest registerListener call and is null until that call.
     */
    private var mListener: ListenerBuilder? = null
    override fun getImplLayoutId(): Int {
        // A nonzero bindLayoutId means a caller-supplied layout, and in that case the
        // primary-color step in initPopupContent is skipped.
        return if (bindLayoutId != 0) bindLayoutId else R.layout.xpopup_privacy
    }
    override fun initPopupContent() {
        super.initPopupContent()
        tv_cancel = findViewById(R.id.tv_cancel)
        tv_confirm = findViewById(R.id.tv_confirm)
        if (bindLayoutId == 0) {
            applyPrimaryColor()
        }
        tv_cancel?.setOnClickListener(this)
        tv_confirm?.setOnClickListener(this)
        if (bindItemLayoutId == 0) {
            // Dark styling applies only when no item layout is bound and the popup info asks for
            // the dark theme.
            if (popupInfo.isDarkTheme) {
                applyDarkTheme()
            }
        }
        val fullString = context.getString(R.string.privacy_hint)

        val spannableString = SpannableStringBuilder()
        spannableString.append(fullString)

        // 两个协议名称都以书名号开头，各标记 8 个字符
        val bookTitleMark = "\u300a"
        val spanLength = 8

        // 设置第一个可点击文本的 ClickableSpan（第一个书名号）
        val startIndex1 = fullString.indexOf(bookTitleMark)
        // The text must contain the mark with at least eight characters from its first occurrence;
        // if the mark sits at index 10, the span covers indices 10 through 17, since the end index
        // 18 is exclusive.
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The span itself is the receiver of the navigation extension, which is given
                    // the web route and a url pair.
                    this.navigation(
                        "/app/web",
                        "url" to "https://vod-app.example/hls/contract/register.html"
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false // 去除下划线
                }
            },
            startIndex1,
            startIndex1 + spanLength,
            0
        )

        // 设置第二个可点击文本的 ClickableSpan（最后一个书名号）
        val startIndex2 = fullString.lastIndexOf(bookTitleMark)
        // With only one mark in the text, lastIndexOf equals indexOf, so both spans cover the same
        // eight characters.
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    this.navigation(
                        "/app/web",
                        "url" to "https://vod-app.example/hls/contract/privacyProtection.html"
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false // 去除下划线
                }
            },
            startIndex2,
            startIndex2 + spanLength,
            0
        )
        // LinkMovementMethod makes the TextView forward taps inside the text to the
        // ClickableSpans.
        findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvContent).setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * 主题颜色改为动态设置（主题色）
     */
    protected fun applyPrimaryColor() {
        if (bindItemLayoutId == 0) {
            // The non-null assertion means this must run after tv_confirm has been looked up.
            tv_confirm!!.setTextColor(XPopup.getPrimaryColor())
        }
    }

    override fun applyDarkTheme() {
        super.applyDarkTheme()
        // Both buttons and both dividers switch to fixed dark colors after the base class applies
        // its own dark styling.
        tv_cancel?.setTextColor(resources.getColor(R.color._xpopup_white_color))
        tv_confirm?.setTextColor(resources.getColor(R.color._xpopup_white_color))
        findViewById<View>(R.id.xpopup_divider).setBackgroundColor(
            resources.getColor(
                R.color._xpopup_dark_color
            )
        )
        findViewById<View>(R.id.xpopup_divider_h).setBackgroundColor(
            resources.getColor(
                R.color._xpopup_dark_color
            )
        )
    }

    fun setListener(
        confirmListener: OnConfirmListener?,
        cancelListener: OnCancelListener?
    ): PrivacyPopupView {
        this.confirmListener = confirmListener
        this.cancelListener = cancelListener
        // Returns the popup so that configuration calls can be chained.
        return this
    }

    fun setTitleContent(
        title: CharSequence?,
        content: CharSequence?,
        hint: CharSequence?
    ): PrivacyPopupView {
        this.title = title
        this.content = content
        return this
    }

     /**
      * Each listener, then the registered action, runs before dismiss; taps on any other view are
      * ignored.
      */
     override fun onClick(v: View) {
        if (v == tv_cancel) {
            cancelListener?.onCancel()
            mListener?.mCancelAction?.invoke()
            dismiss()
        } else if (v == tv_confirm) {
            confirmListener?.onConfirm()
            mListener?.mConfirmAction?.invoke()
            dismiss()
        }
    }


    /**
     * 用于给出扩展的监听器,如下所示
     *
     *```
    onConfirm {
        result = "确认了"
    }
    onCancel {
        result = "取消了"
    }
     *```
     *
     * @param listenerBuilder
     */
    fun registerListener(listenerBuilder: ListenerBuilder.() -> Unit) {
        // Each call builds a fresh builder, so actions from an earlier call are dropped, and any
        // action the lambda leaves unset stays null.
        val builder = ListenerBuilder()
        builder.listenerBuilder()
        mListener = builder
    }
    //扩展的监听器
    inner class ListenerBuilder {
        //确认监听
        internal var mConfirmAction: (() -> Unit)? = null
        //取消监听
        internal var mCancelAction: (() -> Unit)? = null
        //设置确认监听
        fun onConfirm(action: () -> Unit) {
            // Calling onConfirm again replaces the earlier action rather than adding to it.
            mConfirmAction = action
        }
        //设置取消监听
        fun onCancel(action: () -> Unit) {
            mCancelAction = action
        }
    }
}
