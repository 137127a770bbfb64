package net.torrerio.sdk.hybrid_network

enum class ResultState {
    SUCCESS
}
