package com.landeto.readerShellApp.models.contentItems

/**
 * One item of a book's resource collections (a flash card deck, a study guide or an adaptive
 * practice deck, see AssetContentType) as the study-asset list (avalon/ssAsset) holds it. The list
 * only carries the item and reads none of its members.
 */
interface ContentItem
