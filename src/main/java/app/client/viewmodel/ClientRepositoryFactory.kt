/*
 * Function object that returns the shared ClueRepository instance as a ClueApi, so it can be
 * passed to lazy.
 */
package app.client.viewmodel

import app.repository.ClueApi
import app.repository.ClueRepository

object ClientRepositoryFactory : () -> ClueApi {
    override fun invoke() = ClueRepository.getInstance()
}
