/*
 * Acts as a lifecycle Observer whose behaviour is chosen by an integer kind that the public
 * constructors fix: kind 3 watches recording state and reloads a transcript list after a recording
 * stops, and kind 4 turns a user quota into three display strings for a quota row. The private
 * constructor keeps target and payload untyped, so onChanged casts them back according to kind.
 */
package app.transport

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import tw.welvivel.Yating.Transcriber.R
import tw.welvivel.Yating.Transcriber.fragment.list.TranscriptListFragment
import tw.welvivel.Yating.Transcriber.fragment.user.UserPageFragment
import tw.welvivel.Yating.Transcriber.manager.RecordingManager
import tw.welvivel.Yating.Transcriber.manager.TranscriptDataManager
import tw.welvivel.Yating.Transcriber.models.UserQuota
import tw.welvivel.Yating.Transcriber.utils.Utils
import sections.QuotaSectionView

/**
 * 多個小型回呼共用的實作，[kind] 決定 [onChanged] 的行為。
 */
class CallbackBinding private constructor(
    @JvmField val kind: Int,
    @JvmField val target: Any,
    @JvmField val payload: Any
) : Observer<Any?> {
    /**
     * 錄音停止後重新整理列表
     */
    constructor(refreshWhenStopped: Ref.BooleanRef, fragment: TranscriptListFragment) :
            this(3, refreshWhenStopped, fragment)

    /**
     * 更新使用者額度 [QuotaSectionView.setData]
     */
    constructor(row: QuotaSectionView, fragment: UserPageFragment) :
            this(4, row, fragment)

    override fun onChanged(value: Any?) {
        when (kind) {
            // Reloads at most once per recording: RECORDING arms the flag, and STOPPED acts only
            // if the flag is armed, disarming it first; null and other states are ignored.
            3 -> {
                val refreshWhenStopped = target as Ref.BooleanRef
                val fragment = payload as TranscriptListFragment
                val state = value as RecordingManager.State?
                when (state) {
                    RecordingManager.State.RECORDING -> refreshWhenStopped.element = true
                    RecordingManager.State.STOPPED -> if (refreshWhenStopped.element) {
                        refreshWhenStopped.element = false
                        fragment.swipeRefreshLayout.isRefreshing = true
                        fragment.viewModel.loadTranscripts(TranscriptDataManager.LoadType.RELOAD)
                    }
                    else -> Unit
                }
            }
            else -> {
                val quotaInfoRow = target as QuotaSectionView
                val fragment: Fragment = payload as UserPageFragment
                val quota = value as UserQuota
                val milliseconds = quota.expireDate
                // K is the 0-11 hour, so 14:05 prints as 2:05, and the quoted AM/PM text from
                // Utils.getAmPm is inserted as a literal.
                val pattern = "yyyy/MM/dd K:mm '${Utils.getAmPm(milliseconds)}'"
                val expiredDateString = SimpleDateFormat(pattern, Locale.getDefault()).format(milliseconds)
                val quotaText = fragment.getString(R.string.user_quota_text)
                // remainQuota is divided by 60 before locale digit grouping, e.g. 7200 becomes
                // 120.
                val minutesText = fragment.getString(
                    R.string.user_quota_minutes,
                    NumberFormat.getInstance().format(quota.remainQuota / 60)
                )
                val expirationText = fragment.getString(R.string.user_expiration_date_text, expiredDateString)
                quotaInfoRow.setData(QuotaSectionView.Data(quotaText, minutesText, expirationText))
            }
        }
    }
}
