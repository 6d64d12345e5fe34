/*
 * Fetching builds a platform request from TopicsRequest, awaits getTopics, then maps the response
 * into a TopicsResult.
 */
package app.topics2

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager
import app.measurement.DirectExecutor
import app.receiver.OutcomeReceiverAdapter
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The platform [TopicsSource]: fetches topics from [TopicsManager] through its
 * outcome-receiver API, suspending on a cancellable continuation until the result arrives.
 */
open class TopicsDataSource(val manager: TopicsManager) : TopicsSource() {
    override suspend fun fetch(b: TopicsRequest): TopicsResult {
        val request = buildRequest(b)
        // The coroutine resumes through the OutcomeReceiverAdapter wrapping the continuation, and
        // cancelling the caller cancels the wait.
        val response = suspendCancellableCoroutine<GetTopicsResponse> { j -> manager.getTopics(request, DirectExecutor(), OutcomeReceiverAdapter(j)) }
        return toTopicList(response)
    }

    open fun buildRequest(b: TopicsRequest): GetTopicsRequest {
        // The request carries only adsSdkName from the TopicsRequest.
        return TopicsRequestBuilder.builder().setAdsSdkName(b.adsSdkName).build()
    }

    open fun toTopicList(response: GetTopicsResponse): TopicsResult {
        val list = ArrayList<ListCollectorAlt>()
        // Each topic becomes one entry, in response order, with taxonomy version, model version
        // and id; no topics gives an empty result.
        for (topic in response.topics) {
            list.add(ListCollectorAlt(topic.taxonomyVersion, topic.modelVersion, topic.topicId))
        }
        return TopicsResult(list)
    }
}
