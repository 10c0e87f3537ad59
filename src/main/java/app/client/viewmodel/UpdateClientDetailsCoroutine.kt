/*
 * Validates a MarkClueTaskParams against rules chosen by clientType, then saves it through the
 * view model's clientService, as a suspend block over an unused CoroutineScope. Each failed check
 * posts one saveCheck error to errorEvents and returns, so only the first missing field is
 * reported. When every check passes, markClueTask or updateCustomer runs depending on params.id,
 * and the returned data goes to clientEvents.
 */
package app.client.viewmodel

import app.attributes.Resource
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.CoroutineScope

class UpdateClientDetailsCoroutine(
    private val clientType: Int,
    private val params: MarkClueTaskParams,
    private val viewModel: ClientViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Required fields depend on the client type
        when (clientType) {
            // Type 1 has no phone check and requires customerLevel, addWeChatFlag and isConnect,
            // checked in that order.
            1 -> {
                if (params.customerLevel.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请先选择客户等级")))
                    return
                }
                if (params.addWeChatFlag.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请选择是否添加微信")))
                    return
                }
                if (params.isConnect.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请选择是否接通电话")))
                    return
                }
            }
            // Types 2, 3 and 6 run the same three checks in order: phone present, phone exactly 11
            // characters, then customerLevel.
            2 -> {
                if (params.phone.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("电话不能为空")))
                    return
                }
                // phone is non-null past the blank check, and length counts characters. So "138
                // 0000 0000" (13) and "1380000000" (10) fail here, while any 11 characters pass,
                // digits or not.
                if (params.phone?.length != 11) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请输入正确的手机号码")))
                    return
                }
                if (params.customerLevel.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请先选择客户等级")))
                    return
                }
            }
            3 -> {
                if (params.phone.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("电话不能为空")))
                    return
                }
                if (params.phone?.length != 11) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请输入正确的手机号码")))
                    return
                }
                if (params.customerLevel.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请先选择客户等级")))
                    return
                }
            }
            6 -> {
                if (params.phone.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("电话不能为空")))
                    return
                }
                if (params.phone?.length != 11) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请输入正确的手机号码")))
                    return
                }
                if (params.customerLevel.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请先选择客户等级")))
                    return
                }
            }
            // Types 4 and 5 need signStatus first. customerLevel is required only when signStatus
            // equals "1", and addWeChatFlag and isConnect are required for every signStatus.
            4, 5 -> {
                if (params.signStatus.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请先选择客户意向")))
                    return
                }
                if (params.signStatus == "1") {
                    if (params.customerLevel.isNullOrBlank()) {
                        viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请选择客户等级")))
                        return
                    }
                }
                if (params.addWeChatFlag.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请选择是否添加微信")))
                    return
                }
                if (params.isConnect.isNullOrBlank()) {
                    viewModel.errorEvents.postValue(Resource("saveCheck" to NullPointerException("请选择是否接通电话")))
                    return
                }
            }
        }
        // A blank id means the task has not been saved yet
        val result = if (params.id.isBlank()) viewModel.clientService.markClueTask(params) else viewModel.clientService.updateCustomer(params)
        if (result is Result.Success) {
            // Both markClueTask and updateCustomer report to this same stream, so observers cannot
            // tell which call ran from the stream alone.
            viewModel.clientEvents.postValue(Resource(result.data))
        } else {
            result as Result.Error
            val exception = result.exception
            exception.printStackTrace()
            // Service failures use the key "updateClientDetails" rather than "saveCheck", so
            // observers can tell them apart from validation errors.
            viewModel.errorEvents.postValue(Resource("updateClientDetails" to exception))
        }
    }
}
