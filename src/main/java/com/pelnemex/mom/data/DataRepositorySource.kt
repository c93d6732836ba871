package com.pelnemex.mom.data

//数据使用
interface DataRepositorySource {
}
