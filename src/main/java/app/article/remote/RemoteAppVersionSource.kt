/*
 * Fetches the list of versions the server offers through MainApiClient and returns the
 * sysVersionEntityList from the response data. A code of "200" means success. Any other code is
 * turned into an AppException result, and thrown exceptions are printed and returned as errors.
 */
package app.article.remote

import app.net.error.AppException
import app.network.client.MainApiClient
import com.fenlenex.hxxfapp.model.bean.AvailableVersionInfo
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.model.bean.VersionInfo
import data.api.VersionApi

/**
 *
 * ClassName:      [RemoteAppVersionSource]
 * Description:    [获取远程仓库可用版本的源]
 */
class RemoteAppVersionSource constructor(private val client: MainApiClient): VersionApi {
    companion object{
        /**
         * Created lazily on the first getInstance call and shared after that.
         */
        private val instanceLazy: Lazy<RemoteAppVersionSource> = lazy{ RemoteAppVersionSource(MainApiClient.instance) }
        fun getInstance():RemoteAppVersionSource{
            return instanceLazy.value;
        }

    }

    /***
     *函数说明：获取远程仓库可用的版本源
     **/
    override suspend fun getVersions(): Result<List<VersionInfo>> {
        try {
            // Both request arguments are fixed literals and are not taken from the caller.
            val availableVersionInfoMain = client.service.listAvailableVersions("1", "1.8.5");
            if (availableVersionInfoMain.code == "200") {
                return Result.Success(availableVersionInfoMain.data.sysVersionEntityList);
            } else {
                return Result.Error(AppException.create(availableVersionInfoMain.code, availableVersionInfoMain.requestId, availableVersionInfoMain.message));
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace();
            return Result.Error(e);
        }


    }




}
