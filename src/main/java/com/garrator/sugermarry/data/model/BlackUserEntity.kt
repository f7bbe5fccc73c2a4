package com.garrator.sugermarry.data.model

/**
 * Request body of getBlackList (type 1 blacklist, 2 not interested; token, pageNo, pageSize): the
 * same body as DeleteBlackUserEntity.
 */
typealias BlackUserEntity = DeleteBlackUserEntity
