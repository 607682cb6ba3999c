/*
 * Keeps the view model's selectedOptions in step with one option's switch. Checking the switch
 * adds the option and unchecking removes it, and updateSettingOptions is called after either
 * change. Each instance binds one option to the fragment whose view model it reads.
 */
package tw.welvivel.Yating.Transcriber.fragment.operation

import android.widget.CompoundButton
import tw.welvivel.Yating.Transcriber.fragment.operation.TranscriptExportViewModel.SettingOption

class TranscriptExportOptionCheckListener(
    val fragment: TranscriptExportFragment,
    val option: SettingOption
): (CompoundButton, Boolean) -> Unit {
    override fun invoke(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            with(fragment) {
                viewModel.selectedOptions.add(option)
                viewModel.updateSettingOptions()
            }
        } else {
            with(fragment) {
                viewModel.selectedOptions.remove(option)
                viewModel.updateSettingOptions()
            }
        }
    }
}
